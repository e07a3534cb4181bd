package com.example.newmonitor.base;

import android.app.Activity;
import android.os.Bundle;

import butterknife.ButterKnife;

import com.example.customView.dialog.RLoadingDialog;
import com.example.newmonitor.manager.ActivityStackManager;
import com.example.newmonitor.utils.ToastUtils;
import com.r.mvp.cn.MvpActivity;
import com.r.mvp.cn.MvpView;
import com.r.mvp.cn.root.IMvpPresenter;
import com.trello.rxlifecycle2.LifecycleProvider;

/**
 * Base of the monitor screens. onCreate sets the layout of getContentViewId(), binds the views,
 * puts the screen on the ActivityStackManager stack and then calls initBundleData, initView,
 * initListener and initData in that order. The presenters of getPresenterArray() are attached
 * before that (in MvpActivity.onCreate). It also serves the MvpView calls the presenters make.
 */
public abstract class BaseActivity extends MvpActivity<IMvpPresenter> implements MvpView {

    /**
     * Shown by showProgressView and hidden by dismissProgressView; screens may replace it in
     * initView.
     */
    protected RLoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewId());
        ButterKnife.bind(this);
        mLoadingDialog = new RLoadingDialog(this, true);
        ActivityStackManager.getManager().push(this);
        initBundleData();
        initView();
        initListener();
        initData();
    }

    @Override
    protected void onDestroy() {
        ActivityStackManager.getManager().remove(this);
        super.onDestroy();
    }

    protected abstract int getContentViewId();

    protected abstract void initBundleData();

    protected abstract void initView();

    protected abstract void initListener();

    protected abstract void initData();

    /**
     * The presenters to attach to this screen; none by default.
     */
    @Override
    protected IMvpPresenter[] getPresenterArray() {
        return new IMvpPresenter[0];
    }

    @Override
    public LifecycleProvider getRxLifecycle() {
        return this;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.showToast(this, msg);
    }

    @Override
    public void showProgressView() {
        mLoadingDialog.show();
    }

    @Override
    public void dismissProgressView() {
        mLoadingDialog.dismiss();
    }
}
