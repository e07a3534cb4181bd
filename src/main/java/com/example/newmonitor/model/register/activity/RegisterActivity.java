/*
 * Registration screen that reads a phone number, two password fields and a community, checks them
 * in order, and hands valid input to RegisterPresenter. The presenter reports back through
 * showRegisterResult. The activity serves as the request lifecycle and exposes its presenter
 * through getPresenterArray. A success reply closes the screen, and a user-exists reply tells the
 * user to log in instead.
 */
package com.example.newmonitor.model.register.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.customView.dialog.RLoadingDialog;
import com.example.newmonitor.base.BaseActivity;
import com.example.newmonitor.model.register.contract.RegisterContract;
import com.example.newmonitor.model.register.presenter.RegisterPresenter;
import com.example.newmonitor.utils.ToastUtils;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.dalvonor.healthy.R;
import com.r.mvp.cn.root.IMvpPresenter;
import com.trello.rxlifecycle2.LifecycleProvider;

public class RegisterActivity extends BaseActivity implements RegisterContract.IRegisterView {
    @BindView(R.id.tbar_register)
    TitleBar tbarRegister;
    /**
     * The field initializer runs before onCreate, so the presenter exists before any click can
     * reach attemptSubmit.
     */
    private RegisterPresenter mPhonePst = new RegisterPresenter();
    @BindView(R.id.et_register_phone)
    EditText etRegisterPhone;
    @BindView(R.id.et_register_password)
    EditText etRegisterPassword;
    @BindView(R.id.et_register_password2)
    EditText etRegisterPassword2;
    @BindView(R.id.et_register_Community)
    EditText etRegisterCommunity;
    @BindView(R.id.btn_register_ok)
    Button btn_register_ok;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @BindView fields from the content view; every use of those fields below
        // depends on this.
        ButterKnife.bind(this);
    }

    @Override
    protected void initView() {
        mLoadingDialog = new RLoadingDialog(this,true);

    }

    @Override
    protected void initListener() {
        tbarRegister.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(View view) {
                // The title bar's left button closes the screen without submitting.
                getActivity().finish();
            }

            @Override
            public void onTitleClick(View view) {

            }

            @Override
            public void onRightClick(View view) {

            }
        });

        btn_register_ok.setOnClickListener(view -> attemptSubmit());
    }

    /**
     * Checks run in a fixed order: phone, then passwords, then community, then whether the two
     * passwords match, and only the first failing check shows a toast. The empty-password toast
     * appears only when both fields are empty; one empty field falls through to the mismatch
     * check. Example: phone and community filled with passwords "a" and "b" gives the mismatch
     * toast.
     */
    private void attemptSubmit(){
        //获得注册内容后，对手机号/密码/社区进行验证
        //再验证密码是否相符
        String userPassWord = etRegisterPassword.getText().toString();
        String userPassWord2 = etRegisterPassword2.getText().toString();
        String userPhone = etRegisterPhone.getText().toString();
        String userCommunity = etRegisterCommunity.getText().toString();
        // An empty phone skips every other check and goes straight to the phone prompt at the end.
        if (!TextUtils.isEmpty(userPhone)) {
            //手机号不为空
            if (TextUtils.isEmpty(userPassWord) && TextUtils.isEmpty(userPassWord2)) {
                //密码为空
                ToastUtils.showToast(getActivity(), "请输入密码");
            } else {
                //验证社区是否填写
                if (!TextUtils.isEmpty(userCommunity)) {
                    //社区不为空，验证两次密码是否一致
                    if (userPassWord.equals(userPassWord2)) {
                        //两次密码一致，开始注册
                        mPhonePst.userRegister(userPhone, userPassWord2,userCommunity);
                    } else {
                        ToastUtils.showToast(getActivity(), "两次密码不一致");
                    }
                }else {
                    ToastUtils.showToast(getActivity(), "请输入社区");
                }
            }
        } else {
            ToastUtils.showToast(getActivity(), "请输入手机号");
        }

    }





    @Override
    protected void initBundleData() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected IMvpPresenter[] getPresenterArray() {
        return new IMvpPresenter[]{mPhonePst};
    }

    @Override
    public LifecycleProvider getRxLifecycle() {
        // The activity acts as its own LifecycleProvider for requests made on this view's behalf.
        return this;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_register_nurse;
    }


    @Override
    public void showRegisterResult(String response) {
        // A null reply is ignored, and the dialog is left as it is.
        if(response == null)
            return;
        Log.d("-------->",response);
        // Replies other than RegisterSuccess and UserExist produce no toast and leave the dialog
        // open.
        if(response.equals("RegisterSuccess")){
            mLoadingDialog.dismiss();
            ToastUtils.showToast(getActivity(), "注册成功");
            //结束当前Activity
            getActivity().finish();
        }else if(response.equals("UserExist")){
            ToastUtils.showToast(getActivity(), "该用户已经注册.请直接登录!");
            mLoadingDialog.dismiss();
        }
    }
}
