package com.example.newmonitor.model.userLocation.contract;

import androidx.annotation.UiThread;

import com.example.newmonitor.model.entity.UserLocationBean;
import com.r.mvp.cn.MvpView;
import com.r.mvp.cn.model.ModelCallback;
import com.r.mvp.cn.root.IMvpModel;
import com.trello.rxlifecycle2.LifecycleProvider;

/**
 * Contract between the user-location screen and its model.
 */
public interface UserLocationContract {

    interface IUserLocationView extends MvpView {
        /**
         * The user's latest position, or null when the user has reported none.
         */
        @UiThread
        void showUserLocationResult(UserLocationBean bean);
    }

    interface userLocationModel extends IMvpModel {
        void userLocation(String userId, LifecycleProvider lifecycle, ModelCallback.Http<UserLocationBean> callback);
    }
}
