/*
 * Runs one location request per call. It opens the view's progress indicator and asks the
 * UserLocationModel from ModelFactory for the position. On every outcome it closes the indicator
 * first, then shows the bean, toasts the error message, or on cancel does nothing more.
 */
package com.example.newmonitor.model.userLocation.presenter;

import com.example.newmonitor.model.entity.UserLocationBean;
import com.example.newmonitor.model.userLocation.contract.UserLocationContract;
import com.example.newmonitor.model.userLocation.model.UserLocationModel;
import com.r.mvp.cn.MvpPresenter;
import com.r.mvp.cn.model.ModelCallback;
import com.r.mvp.cn.model.ModelFactory;

/**
 * Presenter of the user-location screen; every outcome dismisses the progress view it opened.
 */
public class UserLocationPresenter extends MvpPresenter<UserLocationContract.IUserLocationView> {

    public UserLocationPresenter() {
    }

    /**
     * Nothing to release, as the presenter keeps no state of its own.
     */
    @Override
    public void destroy() {

    }

    public void userLocation(String userId) {
        getView().showProgressView();
        // The view's Rx lifecycle is passed down to the HTTP request.
        ModelFactory.getModel(UserLocationModel.class).userLocation(userId, getView().getRxLifecycle(), new ModelCallback.Http<UserLocationBean>() {
            @Override
            public void onSuccess(UserLocationBean bean) {
                getView().dismissProgressView();
                getView().showUserLocationResult(bean);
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
