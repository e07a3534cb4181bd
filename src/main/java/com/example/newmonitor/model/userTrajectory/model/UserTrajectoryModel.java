/*
 * Turns the trajectory reply into a list of beans for the presenter. It gets UserTrajectoryBiz
 * from BizFactory, converts the JSON array with Gson, and passes success, error and cancel on to
 * the given callback unchanged. Conversion swaps a null result for an empty list, so the view
 * never needs a null check.
 */
package com.example.newmonitor.model.userTrajectory.model;

import com.example.newmonitor.base.BizFactory;
import com.example.newmonitor.core.net.http.RHttpCallback;
import com.example.newmonitor.model.entity.UserLocationBean;
import com.example.newmonitor.model.userTrajectory.biz.UserTrajectoryBiz;
import com.example.newmonitor.model.userTrajectory.contract.UserTrajectoryContract;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.r.mvp.cn.model.ModelCallback;
import com.trello.rxlifecycle2.LifecycleProvider;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the positions a user reported.
 */
public class UserTrajectoryModel implements UserTrajectoryContract.userTrajectoryModel {

    @Override
    public void userTrajectory(String userId, LifecycleProvider lifecycle, final ModelCallback.Http<List<UserLocationBean>> modelCallback) {
        BizFactory.getBiz(UserTrajectoryBiz.class).userTrajectory(userId, lifecycle, new RHttpCallback<List<UserLocationBean>>() {
            @Override
            public List<UserLocationBean> convert(JsonElement result) {
                // The TypeToken keeps the element type at runtime, so Gson builds UserLocationBean
                // elements instead of generic maps.
                Type listType = new TypeToken<List<UserLocationBean>>() {
                }.getType();
                List<UserLocationBean> list = new Gson().fromJson(result, listType);
                // Example: a null or JSON null result gives null from Gson and an empty list here,
                // which the screen reports with a toast.
                return list == null ? new ArrayList<>() : list;
            }

            @Override
            public void onSuccess(List<UserLocationBean> list) {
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
