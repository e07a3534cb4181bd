package com.example.newmonitor.model.temperature.contract;

import androidx.annotation.UiThread;

import com.example.newmonitor.model.entity.TemperatureBean;
import com.r.mvp.cn.MvpView;
import com.r.mvp.cn.model.ModelCallback;
import com.r.mvp.cn.root.IMvpModel;
import com.trello.rxlifecycle2.LifecycleProvider;

import java.util.List;

/**
 * Pairs the temperature-list view, which receives the loaded records on the UI thread, with the
 * model that fetches them for a user ID and reports back through ModelCallback.Http.
 */
public interface TemperatureContract {
    interface ItempListView extends MvpView {
        @UiThread
        void showtempListResult(List<TemperatureBean> jsonBean);
    }

    interface tempListModel extends IMvpModel {
        void tempList(String userId, LifecycleProvider lifecycle, ModelCallback.Http<List<TemperatureBean>> modelCallback);
    }
}
