/*
 * Stand-in for the RxMvp library's (com.r.mvp.cn) view interface; written from the callers in
 * com.example.newmonitor.
 */
package com.r.mvp.cn;

import android.app.Activity;

import com.r.mvp.cn.root.IMvpView;
import com.trello.rxlifecycle2.LifecycleProvider;

/**
 * What presenters ask of a screen: the lifecycle their requests are bound to, the activity, a toast
 * and the progress view.
 */
public interface MvpView extends IMvpView {

    LifecycleProvider getRxLifecycle();

    Activity getActivity();

    void showToast(String msg);

    void showProgressView();

    void dismissProgressView();
}
