/*
 * Posts a registration with phone, password and community plus the shared base fields, tied to the
 * given lifecycle, and reports the reply through the supplied callback.
 */
package com.example.newmonitor.model.register.biz;

import com.example.newmonitor.base.BaseBiz;
import com.r.http.cn.RHttp;
import com.r.http.cn.callback.HttpCallback;
import com.trello.rxlifecycle2.LifecycleProvider;

import java.util.TreeMap;

public class RegisterBiz extends BaseBiz  {
    public void userRegister(String phone, String password,String community,LifecycleProvider lifecycle, HttpCallback callback) {
        TreeMap<String,Object> parms = new TreeMap<>();
        parms.put("phone",phone);
        parms.put("userPassword",password);
        parms.put("community",community);
        // Added last, so a base field with the same key as phone, userPassword or community would
        // overwrite it.
        parms.putAll(getBaseRequest());
        RHttp.Builder builder = new RHttp.Builder();
        builder.post()
                .apiUrl("DalvoNor/managerCtrl/userRegister.do?")
                .addParameter(parms)
                .lifecycle(lifecycle)
                .build().request(callback);
    }
}
