/*
 * Stand-in for the RxMvp library's (com.r.mvp.cn) MVP activity base; written from the callers in
 * com.example.newmonitor. It builds on the served rxlifecycle-components RxActivity, which makes it
 * a LifecycleProvider (that library's RxAppCompatActivity needs the old support library, which is
 * not on the class path).
 */
package com.r.mvp.cn;

import android.os.Bundle;

import com.r.mvp.cn.root.IMvpPresenter;
import com.r.mvp.cn.root.IMvpView;
import com.trello.rxlifecycle2.components.RxActivity;

/**
 * Attaches the presenters of getPresenterArray() to this activity in onCreate, and detaches and
 * destroys them in onDestroy.
 */
public abstract class MvpActivity<P extends IMvpPresenter> extends RxActivity implements IMvpView {

    private P[] presenters;

    protected abstract P[] getPresenterArray();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenters = getPresenterArray();
        if (presenters != null) {
            for (P presenter : presenters) {
                presenter.attachView(this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenters != null) {
            for (P presenter : presenters) {
                presenter.detachView();
                presenter.destroy();
            }
        }
    }
}
