/*
 * Resets a forgotten password in two steps: the code button sends the trimmed phone to
 * mPhonePst.sentCAPTCHA, and the OK button checks every field in attemptSubmit before calling
 * forGetPassword. The server's replies come back through showCAPTCHA and showForgetResult, which
 * turn each reply word into a toast. Only a reset reply of "ResetPassSuccess" closes the screen;
 * every other outcome leaves it open so the user can request a new code or retry. initListener
 * sets listeners on the views that initView finds, so initView has to run first.
 */
package com.example.newmonitor.model.forget.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.newmonitor.base.BaseActivity;
import com.example.newmonitor.model.forget.contract.ForgetContract;
import com.example.newmonitor.model.forget.presenter.ForgetPresenter;
import com.example.newmonitor.utils.ToastUtils;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.dalvonor.healthy.R;
import com.r.mvp.cn.root.IMvpPresenter;

/**
 * Forgotten password of a monitor account: ask for a code for the phone, then set a new password
 * with that code.
 */
public class ForgetActivity extends BaseActivity implements ForgetContract.IForgetView {

    TitleBar tbarForget;
    EditText etForgetPhone;
    EditText etForgetCode;
    Button btnForgetCode;
    EditText etForgetPassword;
    EditText etForgetPassword2;
    Button btnForgetOk;

    /**
     * The single presenter behind both buttons; getPresenterArray returns it.
     */
    private ForgetPresenter mPhonePst = new ForgetPresenter();

    @Override
    protected int getContentViewId() {
        return R.layout.activity_forget_nurse;
    }

    @Override
    protected void initBundleData() {

    }

    @Override
    protected void initView() {
        tbarForget = findViewById(R.id.tbar_forget);
        etForgetPhone = findViewById(R.id.et_forget_phone);
        etForgetCode = findViewById(R.id.et_forget_code);
        btnForgetCode = findViewById(R.id.btn_forget_code);
        etForgetPassword = findViewById(R.id.et_forget_password);
        etForgetPassword2 = findViewById(R.id.et_forget_password2);
        btnForgetOk = findViewById(R.id.btn_forget_ok);
    }

    @Override
    protected void initListener() {
        tbarForget.setOnTitleBarListener(new OnTitleBarListener() {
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
        // Asking for a code needs only the phone; an empty or all-space phone stops here with a
        // prompt and sends nothing.
        btnForgetCode.setOnClickListener(view -> {
            String phone = etForgetPhone.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.showToast(getActivity(), "请输入手机号");
            } else {
                mPhonePst.sentCAPTCHA(phone);
            }
        });
        btnForgetOk.setOnClickListener(view -> attemptSubmit());
    }

    @Override
    protected void initData() {

    }

    /**
     * The checks run in order and only the first failure shows its toast: with an empty code and
     * mismatched passwords, only the code prompt appears. Phone and code are trimmed but passwords
     * are not, so "abc " and "abc" count as different.
     */
    private void attemptSubmit() {
        String phone = etForgetPhone.getText().toString().trim();
        String code = etForgetCode.getText().toString().trim();
        String password = etForgetPassword.getText().toString();
        String password2 = etForgetPassword2.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(getActivity(), "请输入手机号");
        } else if (TextUtils.isEmpty(code)) {
            ToastUtils.showToast(getActivity(), "请输入验证码");
        } else if (TextUtils.isEmpty(password) || TextUtils.isEmpty(password2)) {
            ToastUtils.showToast(getActivity(), "请输入密码");
        } else if (!password.equals(password2)) {
            ToastUtils.showToast(getActivity(), "两次密码不一致");
        } else {
            mPhonePst.forGetPassword(phone, code, password);
        }
    }

    @Override
    protected IMvpPresenter[] getPresenterArray() {
        return new IMvpPresenter[]{mPhonePst};
    }

    /**
     * A null reply is ignored. "HasNotRegister" means the phone has no account; any other word,
     * such as a returned code, is taken to mean the code was sent.
     */
    @Override
    public void showCAPTCHA(String response) {
        if (response == null) {
            return;
        }
        if (response.equals("HasNotRegister")) {
            ToastUtils.showToast(getActivity(), "用户不存在");
        } else {
            ToastUtils.showToast(getActivity(), "验证码已发送");
        }
    }

    @Override
    public void showForgetResult(String response) {
        if (response == null) {
            return;
        }
        // Only success finishes the screen, so the user logs in again with the new password;
        // "CodeTimeOut" asks for a fresh code, and any unlisted word gets the generic failure
        // toast.
        switch (response) {
            case "ResetPassSuccess":
                ToastUtils.showToast(getActivity(), "密码重置成功,请重新登录");
                finish();
                break;
            case "CodeError":
                ToastUtils.showToast(getActivity(), "验证码错误");
                break;
            case "CodeTimeOut":
                ToastUtils.showToast(getActivity(), "验证码已过期,请重新获取");
                break;
            case "HasNotRegister":
                ToastUtils.showToast(getActivity(), "用户不存在");
                break;
            default:
                ToastUtils.showToast(getActivity(), "重置失败");
                break;
        }
    }
}
