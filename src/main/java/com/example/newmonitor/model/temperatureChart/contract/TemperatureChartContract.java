package com.example.newmonitor.model.temperatureChart.contract;

import androidx.annotation.UiThread;

import com.example.newmonitor.model.entity.TemperatureChartBean;
import com.r.mvp.cn.MvpView;
import com.r.mvp.cn.model.ModelCallback;
import com.r.mvp.cn.root.IMvpModel;
import com.trello.rxlifecycle2.LifecycleProvider;

import java.util.List;

/**
 * Contract between the chart of one measuring session and its model.
 */
public interface TemperatureChartContract {

    interface ItempChartView extends MvpView {
        /**
         * The session's readings; the first element holds them.
         */
        @UiThread
        void showtempChartResult(List<TemperatureChartBean> bean);
    }

    interface tempChartModel extends IMvpModel {
        void tempChart(String tempId, LifecycleProvider lifecycle, ModelCallback.Http<List<TemperatureChartBean>> callback);
    }
}
