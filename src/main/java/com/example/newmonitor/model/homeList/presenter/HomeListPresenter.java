/*
 * Runs the home table's two requests through HomeListModel from ModelFactory and reports to the
 * view. Each request first shows the progress view, and every callback dismisses it before doing
 * anything else. Success goes to showHomeListResult or updateUserNameResult, errors become a toast
 * of the message, and cancellation only dismisses.
 */
package com.example.newmonitor.model.homeList.presenter;

import com.example.customView.recyclrView.TempByUserBean;
import com.example.newmonitor.model.homeList.contract.HomeListContract;
import com.example.newmonitor.model.homeList.model.HomeListModel;
import com.r.mvp.cn.MvpPresenter;
import com.r.mvp.cn.model.ModelCallback;
import com.r.mvp.cn.model.ModelFactory;

import java.util.List;

/**
 * Presenter of the home table; each request shows the progress view and every outcome dismisses
 * it.
 */
public class HomeListPresenter extends MvpPresenter<HomeListContract.HomeListView> {

    public HomeListPresenter() {
    }

    /**
     * Empty: the presenter keeps no state of its own that would need releasing.
     */
    @Override
    public void destroy() {

    }

    /**
     * Loads the users monitored by the phone.
     */
    public void HomeListQuery(String phone) {
        // Shown before the request starts, and dismissed in every one of the three callbacks
        // below.
        getView().showProgressView();
        ModelFactory.getModel(HomeListModel.class).homeListQuery(phone, getView().getRxLifecycle(), new ModelCallback.Http<List<TempByUserBean>>() {
            @Override
            public void onSuccess(List<TempByUserBean> list) {
                getView().dismissProgressView();
                getView().showHomeListResult(list);
            }

            @Override
            public void onError(int code, String msg) {
                getView().dismissProgressView();
                // The error code is dropped; the user sees only the message text.
                getView().showToast(msg);
            }

            // A cancelled request ends with the spinner dismissed and no message.
            @Override
            public void onCancel() {
                getView().dismissProgressView();
            }
        });
    }

    /**
     * Gives the user a new name; the server's word goes to updateUserNameResult.
     */
    public void updateUserName(String userId, String userName) {
        getView().showProgressView();
        ModelFactory.getModel(HomeListModel.class).updateUserName(userId, userName, getView().getRxLifecycle(), new ModelCallback.Http<String>() {
            @Override
            public void onSuccess(String response) {
                getView().dismissProgressView();
                getView().updateUserNameResult(response);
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
