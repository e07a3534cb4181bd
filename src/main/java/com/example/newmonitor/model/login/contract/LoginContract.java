/*
 * Pairs the login screen's result method with the model call that fetches the raw login reply as a
 * string, so the presenter sits between them.
 */
package com.example.newmonitor.model.login.contract;

import androidx.annotation.UiThread;

import com.example.newmonitor.model.entity.LoginBean;
import com.r.mvp.cn.MvpView;
import com.r.mvp.cn.model.ModelCallback;
import com.r.mvp.cn.root.IMvpModel;
import com.trello.rxlifecycle2.LifecycleProvider;

public interface LoginContract {

    // 定义一个登录 View 的接口
    interface IuserLoginView extends MvpView {
        /**
         * Called with the already parsed login data, on the UI thread as the annotation requires.
         */
        @UiThread
        void showUserLoginResult(LoginBean response);
    }

    // 定义登录的 Model 接口
    interface userLoginModel extends IMvpModel {
        void userLogin(String phone, String password, LifecycleProvider lifecycle, ModelCallback.Http<String> callback);
    }
}
