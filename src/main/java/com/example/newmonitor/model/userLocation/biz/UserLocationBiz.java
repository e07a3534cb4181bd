/*
 * Posts one request for a user's latest position to the userAddress endpoint, sending the userId
 * together with the shared base parameters, and hands the reply to the given callback.
 */
package com.example.newmonitor.model.userLocation.biz;

import com.example.newmonitor.base.BaseBiz;
import com.r.http.cn.RHttp;
import com.r.http.cn.callback.HttpCallback;
import com.trello.rxlifecycle2.LifecycleProvider;

import java.util.TreeMap;

public class UserLocationBiz extends BaseBiz {

    /**
     * Asks for the user's latest position.
     */
    public void userLocation(String userId, LifecycleProvider lifecycle, HttpCallback callback) {
        TreeMap<String, Object> params = new TreeMap<>();
        params.put("userId", userId);
        // Added after userId, so a base entry with the same key would replace it.
        params.putAll(getBaseRequest());
        new RHttp.Builder().post().apiUrl("DalvoNor/managerCtrl/userAddress.do?")
                .addParameter(params)
                .lifecycle(lifecycle)
                .build().request(callback);
    }
}
