/*
 * Runs one trajectory request per call. It opens the view's progress indicator and asks the
 * UserTrajectoryModel from ModelFactory for the positions. On every outcome it closes the
 * indicator first, then passes the list on, toasts the error message, or on cancel does nothing
 * more.
 */
package com.example.newmonitor.model.userTrajectory.presenter;

import com.example.newmonitor.model.entity.UserLocationBean;
import com.example.newmonitor.model.userTrajectory.contract.UserTrajectoryContract;
import com.example.newmonitor.model.userTrajectory.model.UserTrajectoryModel;
import com.r.mvp.cn.MvpPresenter;
import com.r.mvp.cn.model.ModelCallback;
import com.r.mvp.cn.model.ModelFactory;

import java.util.List;

/**
 * Presenter of the trajectory screen; every outcome dismisses the progress view it opened.
 */
public class UserTrajectoryPresenter extends MvpPresenter<UserTrajectoryContract.IUserTrajectoryView> {

    public UserTrajectoryPresenter() {
    }

    @Override
    public void destroy() {

    }

    public void userTrajectory(String userId) {
        getView().showProgressView();
        // The view's Rx lifecycle goes down to the request builder.
        ModelFactory.getModel(UserTrajectoryModel.class).userTrajectory(userId, getView().getRxLifecycle(), new ModelCallback.Http<List<UserLocationBean>>() {
            @Override
            public void onSuccess(List<UserLocationBean> list) {
                getView().dismissProgressView();
                // The list is never null, as the model replaces a missing one with an empty list.
                getView().showUserTrajectoryResult(list);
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
