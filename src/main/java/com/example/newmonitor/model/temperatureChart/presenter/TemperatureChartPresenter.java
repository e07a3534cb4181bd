/*
 * Runs the session-chart request through TemperatureChartModel from ModelFactory and reports to
 * the view. The progress view is shown before the request, and every outcome dismisses it first.
 * The result list goes to showtempChartResult, and an error message becomes a toast.
 */
package com.example.newmonitor.model.temperatureChart.presenter;

import com.example.newmonitor.model.entity.TemperatureChartBean;
import com.example.newmonitor.model.temperatureChart.contract.TemperatureChartContract;
import com.example.newmonitor.model.temperatureChart.model.TemperatureChartModel;
import com.r.mvp.cn.MvpPresenter;
import com.r.mvp.cn.model.ModelCallback;
import com.r.mvp.cn.model.ModelFactory;

import java.util.List;

/**
 * Presenter of the session chart; every outcome dismisses the progress view it opened.
 */
public class TemperatureChartPresenter extends MvpPresenter<TemperatureChartContract.ItempChartView> {

    public TemperatureChartPresenter() {
    }

    @Override
    public void destroy() {

    }

    public void tempChart(String tempId) {
        getView().showProgressView();
        // getView().getRxLifecycle() binds the request to the view's lifecycle.
        ModelFactory.getModel(TemperatureChartModel.class).tempChart(tempId, getView().getRxLifecycle(), new ModelCallback.Http<List<TemperatureChartBean>>() {
            @Override
            public void onSuccess(List<TemperatureChartBean> list) {
                getView().dismissProgressView();
                getView().showtempChartResult(list);
            }

            @Override
            public void onError(int code, String msg) {
                getView().dismissProgressView();
                getView().showToast(msg);
            }

            // On cancel the spinner is dismissed and nothing is shown to the user.
            @Override
            public void onCancel() {
                getView().dismissProgressView();
            }
        });
    }
}
