/*
 * Shows a user's trajectory as a list. initView finds the title bar and the list, gives the list a
 * vertical layout with dividers, then asks the presenter for the positions of the user in the
 * "UserId" extra. The presenter calls back with a list, and each result replaces the list's
 * adapter. The title bar's left button closes the screen; its other buttons do nothing.
 */
package com.example.newmonitor.model.userTrajectory.activity;

import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.newmonitor.base.BaseActivity;
import com.example.newmonitor.model.entity.UserLocationBean;
import com.example.newmonitor.model.userTrajectory.adapter.TrajectoryRecyclerAdapter;
import com.example.newmonitor.model.userTrajectory.contract.UserTrajectoryContract;
import com.example.newmonitor.model.userTrajectory.presenter.UserTrajectoryPresenter;
import com.example.newmonitor.utils.ToastUtils;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.dalvonor.healthy.R;
import com.r.mvp.cn.root.IMvpPresenter;

import java.util.List;

/**
 * The trajectory of the user in the "UserId" extra: every position the user reported, oldest
 * first.
 */
public class userTrajectoryActivity extends BaseActivity implements UserTrajectoryContract.IUserTrajectoryView {

    TitleBar tbarTrajectory;
    RecyclerView recyTrajectory;

    /**
     * The single presenter, handed to the base class through getPresenterArray.
     */
    private UserTrajectoryPresenter mPhonePst = new UserTrajectoryPresenter();

    @Override
    protected int getContentViewId() {
        return R.layout.activity_user_trajectory;
    }

    @Override
    protected void initBundleData() {

    }

    @Override
    protected void initView() {
        tbarTrajectory = findViewById(R.id.tbar_trajectory);
        recyTrajectory = findViewById(R.id.recy_trajectory);
        recyTrajectory.setLayoutManager(new LinearLayoutManager(this));
        recyTrajectory.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // Sent last, after the list is configured; a missing extra sends a null userId.
        mPhonePst.userTrajectory(getIntent().getStringExtra("UserId"));
    }

    @Override
    protected void initListener() {
        tbarTrajectory.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onTitleClick(View v) {

            }

            @Override
            public void onRightClick(View v) {

            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected IMvpPresenter[] getPresenterArray() {
        return new IMvpPresenter[]{mPhonePst};
    }

    @Override
    public void showUserTrajectoryResult(List<UserLocationBean> list) {
        // An empty list still reaches setAdapter below after the short toast, which clears rows
        // left from an earlier result.
        if (list.isEmpty()) {
            ToastUtils.showToast(getActivity(), "暂无数据");
        }
        // Each result gets a new adapter built around that list.
        recyTrajectory.setAdapter(new TrajectoryRecyclerAdapter(list, getActivity()));
    }
}
