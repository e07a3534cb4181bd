/*
 * Registers a user by getting the RegisterBiz instance from BizFactory and passing it phone,
 * password, community and the lifecycle. The callback returns the response string unchanged. It
 * relays success, the error code and message, and cancellation straight to the caller's
 * ModelCallback, so the presenter sees exactly what the network layer reported.
 */
package com.example.newmonitor.model.register.model;

import com.example.newmonitor.base.BizFactory;
import com.example.newmonitor.core.net.http.RHttpCallback2;
import com.example.newmonitor.model.register.biz.RegisterBiz;
import com.example.newmonitor.model.register.contract.RegisterContract;
import com.r.mvp.cn.model.ModelCallback;
import com.trello.rxlifecycle2.LifecycleProvider;

public class RegisterModel implements RegisterContract.RegisterModel {
    @Override
    public void userRegister(String phone, String password,String community, LifecycleProvider lifecycle, final ModelCallback.Http<String> modelCallback) {
        RegisterBiz bizs= BizFactory.getBiz(RegisterBiz.class);
        bizs.userRegister(phone,password,community, lifecycle, new RHttpCallback2<String>() {
            @Override
            public String convert(String jsonBean) {
                // No parsing happens here; the response text itself is the result.
                return jsonBean;
            }

            @Override
            public void onSuccess(String response) {
                modelCallback.onSuccess(response);
            }

            @Override
            public void onError(int code, String message) {
                modelCallback.onError(code,message);
            }

            @Override
            public void onCancel() {
                modelCallback.onCancel();
            }
        });
    }

}
