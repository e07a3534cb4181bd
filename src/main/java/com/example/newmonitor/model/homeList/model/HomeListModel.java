/*
 * Turns HomeListBiz replies into what the presenter expects. The user query parses its JSON body
 * with Gson into a list of TempByUserBean and guarantees a non-null list. The rename passes the
 * server's word through untouched. In both methods the caller's callback receives success, error
 * and cancel unchanged.
 */
package com.example.newmonitor.model.homeList.model;

import com.example.customView.recyclrView.TempByUserBean;
import com.example.newmonitor.base.BizFactory;
import com.example.newmonitor.core.net.http.RHttpCallback;
import com.example.newmonitor.core.net.http.RHttpCallback2;
import com.example.newmonitor.model.homeList.biz.HomeListBiz;
import com.example.newmonitor.model.homeList.contract.HomeListContract;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.r.mvp.cn.model.ModelCallback;
import com.trello.rxlifecycle2.LifecycleProvider;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Model of the home table: the monitored users and renaming one.
 */
public class HomeListModel implements HomeListContract.HomeListModel {

    @Override
    public void homeListQuery(String phone, LifecycleProvider lifecycle, final ModelCallback.Http<List<TempByUserBean>> modelCallback) {
        BizFactory.getBiz(HomeListBiz.class).homeListQuery(phone, lifecycle, new RHttpCallback<List<TempByUserBean>>() {
            @Override
            public List<TempByUserBean> convert(JsonElement jsonBean) {
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // TempByUserBean objects rather than untyped maps.
                Type listType = new TypeToken<List<TempByUserBean>>() {
                }.getType();
                // A body of "[]" yields an empty list, while a JSON null yields null, which the
                // next line replaces with a new ArrayList.
                List<TempByUserBean> list = new Gson().fromJson(jsonBean, listType);
                // The view counts the rows straight away, so no result is an empty list.
                return list == null ? new ArrayList<>() : list;
            }

            @Override
            public void onSuccess(List<TempByUserBean> list) {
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

    @Override
    public void updateUserName(String userId, String userName, LifecycleProvider lifecycle, final ModelCallback.Http<String> modelCallback) {
        // RHttpCallback2 hands over the body as a string, and convert returns it unchanged, e.g.
        // "updateSuccess".
        BizFactory.getBiz(HomeListBiz.class).updateUserName(userId, userName, lifecycle, new RHttpCallback2<String>() {
            @Override
            public String convert(String result) {
                return result;
            }

            @Override
            public void onSuccess(String result) {
                modelCallback.onSuccess(result);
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
