/*
 * Fetches a user's temperature records through TemperatureBiz and turns the JSON payload into a
 * list of TemperatureBean with Gson. Success, error and cancellation pass unchanged to the
 * caller's ModelCallback. The presenter therefore receives either the parsed list or the error
 * code and message.
 */
package com.example.newmonitor.model.temperature.model;

import com.example.newmonitor.base.BizFactory;
import com.example.newmonitor.core.net.http.RHttpCallback;
import com.example.newmonitor.model.entity.TemperatureBean;
import com.example.newmonitor.model.temperature.biz.TemperatureBiz;
import com.example.newmonitor.model.temperature.contract.TemperatureContract;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.r.mvp.cn.model.ModelCallback;
import com.trello.rxlifecycle2.LifecycleProvider;

import java.lang.reflect.Type;
import java.util.List;

public class TemperatureModel implements TemperatureContract.tempListModel {

    @Override
    public void tempList(String userId, LifecycleProvider lifecycle, final ModelCallback.Http<List<TemperatureBean>> modelCallback) {
        TemperatureBiz bizs = BizFactory.getBiz(TemperatureBiz.class);
        bizs.tempList(userId, lifecycle, new RHttpCallback<List<TemperatureBean>>() {
            @Override
            public List<TemperatureBean> convert(JsonElement jsonBean) {
                // A new Gson is built for each response. For a JSON null element, fromJson returns
                // null rather than an empty list.
                Gson gson = new Gson();
                // 因为不能直接利用 bean.class.toArray,所以要借助 TypeToken 来获取其类型
                Type listType = new TypeToken<List<TemperatureBean>>() {
                }.getType();
                // Json转化为相应类型的集合后返回
                return gson.fromJson(jsonBean, listType);
            }

            @Override
            public void onSuccess(List<TemperatureBean> jsonBean) {
                // Because of that, the list may be null here.
                modelCallback.onSuccess(jsonBean);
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
