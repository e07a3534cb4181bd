/*
 * Posts a login request built from phone, password and the shared base fields, binds it to the
 * given lifecycle, and reports the reply through the caller's callback.
 */
package com.example.newmonitor.model.login.biz;

import com.example.newmonitor.base.BaseBiz;
import com.r.http.cn.RHttp;
import com.r.http.cn.callback.HttpCallback;
import com.trello.rxlifecycle2.LifecycleProvider;

import java.util.TreeMap;

public class LoginBiz extends BaseBiz {

    public void userLogin(String phone, String password, LifecycleProvider lifecycle, HttpCallback callback) {
        TreeMap<String,Object> parms = new TreeMap<>();
        parms.put("phone",phone);
        parms.put("userPassword",password);
        // Merged last, so a base field sharing a key with phone or userPassword would replace that
        // value.
        parms.putAll(getBaseRequest());
        RHttp.Builder builder = new RHttp.Builder();
        builder.post()
                .apiUrl("DalvoNor/managerCtrl/userPassLogin.do?")
                .addParameter(parms)
                .lifecycle(lifecycle)
                .build().request(callback);
    }
}
