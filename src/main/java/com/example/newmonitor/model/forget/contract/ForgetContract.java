package com.example.newmonitor.model.forget.contract;

import androidx.annotation.UiThread;

import com.r.mvp.cn.MvpView;
import com.r.mvp.cn.model.ModelCallback;
import com.r.mvp.cn.root.IMvpModel;
import com.trello.rxlifecycle2.LifecycleProvider;

/**
 * Contract between the forgotten-password screen and its model.
 */
public interface ForgetContract {

    interface IForgetView extends MvpView {
        /**
         * The reply to a code request: the code, or "HasNotRegister".
         */
        @UiThread
        void showCAPTCHA(String response);

        /**
         * The reply to a reset: "ResetPassSuccess", "CodeError", "CodeTimeOut" or "HasNotRegister".
         */
        @UiThread
        void showForgetResult(String response);
    }

    interface ForgetModel extends IMvpModel {
        void sentCAPTCHA(String phone, LifecycleProvider lifecycle, ModelCallback.Http<String> callback);

        void forGetPassword(String phone, String captcha, String password, LifecycleProvider lifecycle, ModelCallback.Http<String> callback);
    }
}
