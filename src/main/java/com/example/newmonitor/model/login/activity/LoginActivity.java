/*
 * Validates the phone and password and hands them to LoginPresenter.userLogin. The result comes
 * back in showUserLoginResult. On success that method saves the trimmed phone and a login-type
 * flag, opens HomeListActivity and finishes this screen. The register and forget links start their
 * screens on top of this one and leave it open.
 */
package com.example.newmonitor.model.login.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.newmonitor.base.BaseActivity;
import com.example.newmonitor.model.entity.LoginBean;
import com.example.newmonitor.model.forget.activity.ForgetActivity;
import com.example.newmonitor.model.homeList.activity.HomeListActivity;
import com.example.newmonitor.model.login.contract.LoginContract;
import com.example.newmonitor.model.login.presenter.LoginPresenter;
import com.example.newmonitor.model.register.activity.RegisterActivity;
import com.example.newmonitor.model.welcome.SharePreferencesUtils;
import com.example.newmonitor.utils.ToastUtils;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.dalvonor.healthy.R;
import com.dalvonor.healthy.utils.SharedPreferencesUtils;
import com.r.mvp.cn.root.IMvpPresenter;

/**
 * Monitor login: phone and password; links to registration and to the forgotten-password screen.
 * After a successful login the phone is stored as the one the home table queries by, and the home
 * table opens.
 */
public class LoginActivity extends BaseActivity implements LoginContract.IuserLoginView {

    TitleBar tbarLogin;
    EditText etLoginPhone;
    EditText etLoginPassword;
    Button btnLogin;
    TextView txLoginRegister;
    TextView txLoginForget;

    private LoginPresenter mPhonePst = new LoginPresenter();

    @Override
    protected int getContentViewId() {
        return R.layout.activity_login_nurse;
    }

    @Override
    protected void initBundleData() {

    }

    @Override
    protected void initView() {
        tbarLogin = findViewById(R.id.tbar_login);
        etLoginPhone = findViewById(R.id.et_login_phone);
        etLoginPassword = findViewById(R.id.et_login_password);
        btnLogin = findViewById(R.id.btn_login);
        txLoginRegister = findViewById(R.id.tx_login_register);
        txLoginForget = findViewById(R.id.tx_login_forget);
    }

    @Override
    protected void initListener() {
        tbarLogin.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onTitleClick(View v) {

            }

            @Override
            public void onRightClick(View v) {

            }
        });
        // Every tap re-runs the checks in attemptLogin; only input that passes them reaches the
        // presenter.
        btnLogin.setOnClickListener(view -> attemptLogin());
        txLoginRegister.setOnClickListener(view -> startActivity(new Intent(getActivity(), RegisterActivity.class)));
        txLoginForget.setOnClickListener(view -> startActivity(new Intent(getActivity(), ForgetActivity.class)));
    }

    @Override
    protected void initData() {

    }

    /**
     * The phone is trimmed and the password is not. An empty phone is reported before the
     * password, so with both empty only the phone prompt appears.
     */
    private void attemptLogin() {
        String phone = etLoginPhone.getText().toString().trim();
        String password = etLoginPassword.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(getActivity(), "请输入手机号");
        } else if (TextUtils.isEmpty(password)) {
            ToastUtils.showToast(getActivity(), "请输入密码");
        } else {
            mPhonePst.userLogin(phone, password, getActivity());
        }
    }

    @Override
    protected IMvpPresenter[] getPresenterArray() {
        return new IMvpPresenter[]{mPhonePst};
    }

    /**
     * The LoginBean itself is not read. The phone saved below is read again from the input field
     * rather than taken from the response.
     */
    @Override
    public void showUserLoginResult(LoginBean response) {
        // The home table lists the users whose grid phone is this phone.
        new SharedPreferencesUtils(this).setUserPhone(etLoginPhone.getText().toString().trim());
        // Stores "0" under "typelogin" through the second preferences helper, separate from the
        // phone stored on the line above.
        SharePreferencesUtils.setString(this, "typelogin", "0");
        ToastUtils.showToast(getActivity(), "登录成功");
        startActivity(new Intent(getActivity(), HomeListActivity.class));
        // Finishing after starting the home table takes the login screen off the back stack, so
        // Back from the table does not return here.
        finish();
    }
}
