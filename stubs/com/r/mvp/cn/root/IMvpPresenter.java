/*
 * Stand-in for the RxMvp library's (com.r.mvp.cn) presenter root type; written from the callers in
 * com.example.newmonitor.
 */
package com.r.mvp.cn.root;

/**
 * A presenter as the MVP activity sees it: attached to its view when the activity is created,
 * detached and destroyed when it is destroyed.
 */
public interface IMvpPresenter<V extends IMvpView> {

    void attachView(V view);

    void detachView();

    void destroy();
}
