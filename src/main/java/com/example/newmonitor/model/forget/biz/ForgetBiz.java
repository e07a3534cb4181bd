/*
 * Builds the two POST requests of the forgotten-password flow. Each request is a key-sorted
 * TreeMap of form parameters merged with getBaseRequest(), is bound to the caller's lifecycle, and
 * hands the reply to the given callback.
 */
package com.example.newmonitor.model.forget.biz;

import com.example.newmonitor.base.BaseBiz;
import com.r.http.cn.RHttp;
import com.r.http.cn.callback.HttpCallback;
import com.trello.rxlifecycle2.LifecycleProvider;

import java.util.TreeMap;

public class ForgetBiz extends BaseBiz {

    /**
     * Asks for a reset code for the phone.
     */
    public void sentCAPTCHA(String phone, LifecycleProvider lifecycle, HttpCallback callback) {
        TreeMap<String, Object> params = new TreeMap<>();
        params.put("phone", phone);
        // The base entries are added last, so a base key equal to "phone" would replace the value
        // put above.
        params.putAll(getBaseRequest());
        new RHttp.Builder().post().apiUrl("DalvoNor/sendMsgCtrl/getResetCode.do?")
                .addParameter(params)
                .lifecycle(lifecycle)
                .build().request(callback);
    }

    /**
     * Sets a new password, proven by the code.
     */
    public void forGetPassword(String phone, String captcha, String password, LifecycleProvider lifecycle, HttpCallback callback) {
        TreeMap<String, Object> params = new TreeMap<>();
        params.put("phone", phone);
        params.put("code", captcha);
        params.put("userPassword", password);
        // The same merge order as sentCAPTCHA applies: the base entries win over "phone", "code"
        // or "userPassword" on a clash.
        params.putAll(getBaseRequest());
        new RHttp.Builder().post().apiUrl("DalvoNor/managerCtrl/userResetPass.do?")
                .addParameter(params)
                .lifecycle(lifecycle)
                .build().request(callback);
    }
}
