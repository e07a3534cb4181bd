package com.example.newmonitor.model.userTrajectory.contract;

import androidx.annotation.UiThread;

import com.example.newmonitor.model.entity.UserLocationBean;
import com.r.mvp.cn.MvpView;
import com.r.mvp.cn.model.ModelCallback;
import com.r.mvp.cn.root.IMvpModel;
import com.trello.rxlifecycle2.LifecycleProvider;

import java.util.List;

/**
 * Contract between the trajectory screen and its model.
 */
public interface UserTrajectoryContract {

    interface IUserTrajectoryView extends MvpView {
        /**
         * The positions the user reported, oldest first; never null.
         */
        @UiThread
        void showUserTrajectoryResult(List<UserLocationBean> list);
    }

    interface userTrajectoryModel extends IMvpModel {
        void userTrajectory(String userId, LifecycleProvider lifecycle, ModelCallback.Http<List<UserLocationBean>> callback);
    }
}
