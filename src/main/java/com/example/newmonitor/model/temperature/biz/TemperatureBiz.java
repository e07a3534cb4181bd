/*
 * Requests a user's temperature list by POSTing userId plus the base request parameters to the
 * selTempList endpoint, tied to the caller's lifecycle.
 */
package com.example.newmonitor.model.temperature.biz;

import com.example.newmonitor.base.BaseBiz;
import com.r.http.cn.RHttp;
import com.r.http.cn.callback.HttpCallback;
import com.trello.rxlifecycle2.LifecycleProvider;

import java.util.TreeMap;

public class TemperatureBiz extends BaseBiz {
    public void tempList(String userId, LifecycleProvider lifecycle, HttpCallback httpCallback) {
        TreeMap<String, Object> params = new TreeMap<>();
        params.put("userId",userId);

        // The base parameters are merged after userId, so a base entry with the same key would
        // replace it. TreeMap keeps the keys sorted.
        params.putAll(getBaseRequest());
        new RHttp.Builder().post().apiUrl("DalvoNor/managerCtrl/selTempList.do?")
                .addParameter(params)
                .lifecycle(lifecycle)
                .build().request(httpCallback);
    }
}
