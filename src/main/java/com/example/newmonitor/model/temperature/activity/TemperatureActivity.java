/*
 * Shows one user's temperature records as a list and opens a chart screen for the record tapped.
 * initView reads the user ID from the launching Intent and asks the presenter to load the list.
 * The presenter answers through showtempListResult, which closes the loading dialog, fills the
 * RecyclerView through TempListRecyclerAdapter and sends item clicks to TemperatureChartActivity.
 * The activity itself is the Rx lifecycle provider, so the request follows its lifecycle.
 */
package com.example.newmonitor.model.temperature.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.customView.dialog.RLoadingDialog;
import com.example.newmonitor.base.BaseActivity;
import com.example.newmonitor.model.entity.TemperatureBean;
import com.example.newmonitor.model.temperature.adapter.TempListRecyclerAdapter;
import com.example.newmonitor.model.temperature.contract.TemperatureContract;
import com.example.newmonitor.model.temperature.presenter.TemperaturePresenter;
import com.example.newmonitor.model.temperatureChart.activity.TemperatureChartActivity;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.dalvonor.healthy.R;
import com.r.mvp.cn.root.IMvpPresenter;
import com.trello.rxlifecycle2.LifecycleProvider;

import java.util.List;

public class TemperatureActivity extends BaseActivity implements TemperatureContract.ItempListView {
    @BindView(R.id.tbar_temperature)
    TitleBar tbarTemperature;
    @BindView(R.id.recy_temperature)
    RecyclerView recyTemperature;
    TempListRecyclerAdapter adapter ;
    /**
     * One presenter instance is created with the activity and handed to the base class through
     * getPresenterArray.
     */
    private TemperaturePresenter mPhonePst = new TemperaturePresenter();


    @Override
    protected int getContentViewId() {
        return R.layout.activity_temperature_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @BindView fields through the generated TemperatureActivity_ViewBinding, which
        // looks them up in the window's decor view.
        ButterKnife.bind(this);

    }

    @Override
    protected void initBundleData() {

    }

    @Override
    protected void initView() {
        //根据得到的用户ID 查询相应的温度信息
        Intent intent =getIntent();
        // The dialog exists before the request starts, so showtempListResult can dismiss it. If
        // the Intent has no UserId extra, getStringExtra gives null and that null is sent.
        mLoadingDialog = new RLoadingDialog(this,true);
        mPhonePst.tempList(intent.getStringExtra("UserId"));

    }

    @Override
    protected void initListener() {
        tbarTemperature.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(View v) {
                getActivity().finish();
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
    public LifecycleProvider getRxLifecycle() {
        // The activity serves as the lifecycle that TemperatureBiz attaches to the request.
        return this;
    }

    private void attemptSubmit() {
    }

    @Override
    public void showtempListResult(final List<TemperatureBean> beans) {
        // Dismissed first, so the dialog closes even when no data came back.
        mLoadingDialog.dismiss();
        if (beans == null) {
            //没有数据
            return;
        }
        for (int i = 0;i<beans.size();i++){
            Log.d("-------->", String.valueOf(beans.get(i).getDevId()));
        }

        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyTemperature.setLayoutManager(manager);
        recyTemperature.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter = new TempListRecyclerAdapter(beans, getActivity());
        recyTemperature.setAdapter(adapter);
        //添加点击事件
        adapter.setOnItemClickListener(new TempListRecyclerAdapter.OnItemClickListener() {
            // position indexes into the same beans list the adapter displays, because both hold
            // that one list.
            @Override
            public void onItemClick(View view, int position) {
                //这个position就是拿到了view的位置，可以根据这个位置去查bean
                Intent intent = new Intent(getActivity(), TemperatureChartActivity.class);
                //Temptime就是时间段
                intent.putExtra("Temptime",beans.get(position).getTempCreateTime()+" ~ "+beans.get(position).getTempUpdateTime());
                // The chart screen gets the period as "create ~ update" text and the record ID as
                // a string; for example, tempId 42 becomes "42".
                intent.putExtra("TempId", Integer.toString(beans.get(position).getTempId()));
                startActivity(intent);
            }
        });
    }
}
