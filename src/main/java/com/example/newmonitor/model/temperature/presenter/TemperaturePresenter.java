/*
 * Fetches a user's temperature records through TemperatureModel and passes the outcome to the
 * bound ItempListView. tempList shows a progress view before the request, and each of the three
 * callback outcomes hides it again: success hands the list to showtempListResult, error shows the
 * message as a toast, and cancel only hides the progress.
 */
package com.example.newmonitor.model.temperature.presenter;

import com.example.newmonitor.model.entity.TemperatureBean;
import com.example.newmonitor.model.temperature.contract.TemperatureContract;
import com.example.newmonitor.model.temperature.model.TemperatureModel;
import com.r.mvp.cn.MvpPresenter;
import com.r.mvp.cn.model.ModelCallback;
import com.r.mvp.cn.model.ModelFactory;

import java.util.List;

public class TemperaturePresenter extends MvpPresenter<TemperatureContract.ItempListView> {
    public TemperaturePresenter() {
    }

    /**
     * Nothing to release here, since the presenter keeps no state of its own.
     */
    @Override
    public void destroy() {

    }

    public void tempList(String userId) {
        getView().showProgressView();
        // The view's lifecycle provider goes along with the request, and every view call in the
        // callbacks goes through getView() again at the time the callback runs.
        ModelFactory.getModel(TemperatureModel.class).tempList(userId, getView().getRxLifecycle(), new ModelCallback.Http<List<TemperatureBean>>() {

            @Override
            public void onSuccess(List<TemperatureBean> temperatureBeans) {
                getView().dismissProgressView();
                getView().showtempListResult(temperatureBeans);
            }

            @Override
            public void onError(int code, String msg) {
                getView().dismissProgressView();
                getView().showToast(msg);
            }

            @Override
            public void onCancel() {
                getView().dismissProgressView();
            }
        });
    }
}
