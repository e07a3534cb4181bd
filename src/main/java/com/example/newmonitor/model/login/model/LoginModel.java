/*
 * Adapts the login request to the model callback: it gets a LoginBiz from BizFactory, sends the
 * login, and forwards success, error and cancel unchanged to the caller's callback.
 */
package com.example.newmonitor.model.login.model;

import com.example.newmonitor.base.BizFactory;
import com.example.newmonitor.core.net.http.RHttpCallback2;
import com.example.newmonitor.model.login.biz.LoginBiz;
import com.example.newmonitor.model.login.contract.LoginContract;
import com.r.mvp.cn.model.ModelCallback;
import com.trello.rxlifecycle2.LifecycleProvider;

public class LoginModel implements LoginContract.userLoginModel {


    @Override
    public void userLogin(String phone, String password, LifecycleProvider lifecycle, ModelCallback.Http<String> modelCallback) {
        BizFactory.getBiz(LoginBiz.class).userLogin(phone, password, lifecycle, new RHttpCallback2<String>() {
            @Override
            public void onSuccess(String response) {
                modelCallback.onSuccess(response);
            }

            @Override
            public void onError(int code, String message) {
                modelCallback.onError(code, message);
            }

            @Override
            public void onCancel() {
                modelCallback.onCancel();
            }

            @Override
            public String convert(String src) {
                return src;
            }
        });
    }


}
