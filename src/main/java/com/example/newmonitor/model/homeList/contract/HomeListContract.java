package com.example.newmonitor.model.homeList.contract;

import androidx.annotation.UiThread;

import com.example.customView.recyclrView.TempByUserBean;
import com.r.mvp.cn.MvpView;
import com.r.mvp.cn.model.ModelCallback;
import com.r.mvp.cn.root.IMvpModel;
import com.trello.rxlifecycle2.LifecycleProvider;

import java.util.List;

/**
 * Contract between the monitor's home table and its model.
 */
public interface HomeListContract {

    interface HomeListView extends MvpView {
        /**
         * The users monitored by the phone; never null, empty when there are none.
         */
        @UiThread
        void showHomeListResult(List<TempByUserBean> list);

        /**
         * The server's word for a rename, "updateSuccess" when it worked.
         */
        @UiThread
        void updateUserNameResult(String response);
    }

    interface HomeListModel extends IMvpModel {
        void homeListQuery(String phone, LifecycleProvider lifecycle, ModelCallback.Http<List<TempByUserBean>> callback);

        void updateUserName(String userId, String userName, LifecycleProvider lifecycle, ModelCallback.Http<String> callback);
    }
}
