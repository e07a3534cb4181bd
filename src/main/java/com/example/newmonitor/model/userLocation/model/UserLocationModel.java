/*
 * Bridges the presenter's callback to the network layer. It gets UserLocationBiz from BizFactory,
 * turns the reply's JSON into a UserLocationBean, and passes success, error and cancel on to the
 * callback it was given, unchanged. A reply that is not a JSON object yields a null bean, which
 * the view takes as no reported position.
 */
package com.example.newmonitor.model.userLocation.model;

import com.example.newmonitor.base.BizFactory;
import com.example.newmonitor.core.net.http.RHttpCallback;
import com.example.newmonitor.model.entity.UserLocationBean;
import com.example.newmonitor.model.userLocation.biz.UserLocationBiz;
import com.example.newmonitor.model.userLocation.contract.UserLocationContract;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.r.mvp.cn.model.ModelCallback;
import com.trello.rxlifecycle2.LifecycleProvider;

/**
 * Fetches a user's latest position.
 */
public class UserLocationModel implements UserLocationContract.userLocationModel {

    @Override
    public void userLocation(String userId, LifecycleProvider lifecycle, final ModelCallback.Http<UserLocationBean> modelCallback) {
        BizFactory.getBiz(UserLocationBiz.class).userLocation(userId, lifecycle, new RHttpCallback<UserLocationBean>() {
            @Override
            public UserLocationBean convert(JsonElement result) {
                // A position comes as an object; "HasNoAddress" (a plain word) means there is none.
                if (result == null || !result.isJsonObject()) {
                    // A null result or a bare JSON string both end here, so onSuccess receives
                    // null.
                    return null;
                }
                // A fresh Gson is built for each reply, and fields map by name onto
                // UserLocationBean.
                return new Gson().fromJson(result, UserLocationBean.class);
            }

            @Override
            public void onSuccess(UserLocationBean bean) {
                modelCallback.onSuccess(bean);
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
