/*
 * Sends the single POST request for one session's readings, keyed by tempId and merged with
 * getBaseRequest(), bound to the caller's lifecycle.
 */
package com.example.newmonitor.model.temperatureChart.biz;

import com.example.newmonitor.base.BaseBiz;
import com.r.http.cn.RHttp;
import com.r.http.cn.callback.HttpCallback;
import com.trello.rxlifecycle2.LifecycleProvider;

import java.util.TreeMap;

public class TemperatureChartBiz extends BaseBiz {

    /**
     * Asks for the readings of one measuring session.
     */
    public void tempChart(String tempId, LifecycleProvider lifecycle, HttpCallback callback) {
        TreeMap<String, Object> params = new TreeMap<>();
        params.put("tempId", tempId);
        // Added after "tempId", so a base entry with that key would replace it.
        params.putAll(getBaseRequest());
        new RHttp.Builder().post().apiUrl("DalvoNor/managerCtrl/userTempHis.do?")
                .addParameter(params)
                .lifecycle(lifecycle)
                .build().request(callback);
    }
}
