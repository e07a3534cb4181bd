/*
 * Fetches one session's readings through TemperatureChartBiz and parses the JSON body with Gson
 * into a list of TemperatureChartBean. It forwards success, error and cancel unchanged to the
 * caller's callback.
 */
package com.example.newmonitor.model.temperatureChart.model;

import com.example.newmonitor.base.BizFactory;
import com.example.newmonitor.core.net.http.RHttpCallback;
import com.example.newmonitor.model.entity.TemperatureChartBean;
import com.example.newmonitor.model.temperatureChart.biz.TemperatureChartBiz;
import com.example.newmonitor.model.temperatureChart.contract.TemperatureChartContract;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.r.mvp.cn.model.ModelCallback;
import com.trello.rxlifecycle2.LifecycleProvider;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Fetches the readings of one measuring session.
 */
public class TemperatureChartModel implements TemperatureChartContract.tempChartModel {

    @Override
    public void tempChart(String tempId, LifecycleProvider lifecycle, final ModelCallback.Http<List<TemperatureChartBean>> modelCallback) {
        BizFactory.getBiz(TemperatureChartBiz.class).tempChart(tempId, lifecycle, new RHttpCallback<List<TemperatureChartBean>>() {
            @Override
            public List<TemperatureChartBean> convert(JsonElement jsonBean) {
                // The TypeToken keeps the element type, so each element becomes a
                // TemperatureChartBean with its temps and times lists.
                Type listType = new TypeToken<List<TemperatureChartBean>>() {
                }.getType();
                // The Gson result is returned as it is: a JSON null reaches onSuccess as null, and
                // "[]" arrives as an empty list.
                return new Gson().fromJson(jsonBean, listType);
            }

            @Override
            public void onSuccess(List<TemperatureChartBean> list) {
                modelCallback.onSuccess(list);
            }

            @Override
            public void onError(int code, String message) {
                modelCallback.onError(code, message);
            }

            @Override
            public void onCancel() {
                modelCallback.onCancel();
            }
        });
    }
}
