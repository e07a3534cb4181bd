/*
 * Shows where one user was last reported. initView starts the lookup with the "UserId" extra, and
 * showUserLocationResult writes the address and time and puts a marker on the map. The MapView
 * needs every lifecycle event forwarded to it, so onCreate, onResume, onPause, onSaveInstanceState
 * and onDestroy each pass theirs on after calling super.
 */
package com.example.newmonitor.model.userLocation.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.example.newmonitor.base.BaseActivity;
import com.example.newmonitor.model.entity.UserLocationBean;
import com.example.newmonitor.model.userLocation.contract.UserLocationContract;
import com.example.newmonitor.model.userLocation.presenter.UserLocationPresenter;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.dalvonor.healthy.R;
import com.r.mvp.cn.root.IMvpPresenter;

/**
 * The latest position of the user in the "UserId" extra: its address and time, and a marker on
 * the map.
 */
public class userLocationActivity extends BaseActivity implements UserLocationContract.IUserLocationView {

    TitleBar tbarLocation;
    TextView txLocationAddress;
    TextView txLocationTime;
    MapView mapView;
    AMap aMap;

    private UserLocationPresenter mPhonePst = new UserLocationPresenter();

    @Override
    protected int getContentViewId() {
        return R.layout.activity_user_location;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mapView is assigned only in initView, so this line needs initView to have run inside
        // super.onCreate. aMap is available only after this.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
    }

    @Override
    protected void initBundleData() {

    }

    @Override
    protected void initView() {
        tbarLocation = findViewById(R.id.tbar_location);
        txLocationAddress = findViewById(R.id.tx_location_address);
        txLocationTime = findViewById(R.id.tx_location_time);
        mapView = findViewById(R.id.map_location);
        // The request starts as soon as the views are found. A missing extra passes null as the
        // user id.
        mPhonePst.userLocation(getIntent().getStringExtra("UserId"));
    }

    @Override
    protected void initListener() {
        tbarLocation.setOnTitleBarListener(new OnTitleBarListener() {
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
    public void showUserLocationResult(UserLocationBean bean) {
        // No position yet: a placeholder address and an empty time, and no marker or camera move.
        if (bean == null) {
            txLocationAddress.setText("暂无位置信息");
            txLocationTime.setText("");
            return;
        }
        txLocationAddress.setText("位置:" + bean.getAddress());
        txLocationTime.setText("时间:" + bean.getTime());
        // Both coordinates must be present before parsing. With either one empty, only the texts
        // are shown.
        if (!TextUtils.isEmpty(bean.getNorth()) && !TextUtils.isEmpty(bean.getEast())) {
            // North is the latitude and east the longitude, e.g. "30.5" and "114.3" give
            // LatLng(30.5, 114.3).
            LatLng latLng = new LatLng(Double.parseDouble(bean.getNorth()), Double.parseDouble(bean.getEast()));
            aMap.addMarker(new MarkerOptions().position(latLng));
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
            // Centring and zooming are two separate camera updates, applied one after the other,
            // with 16 as the zoom level.
            aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
        }
    }

    /**
     * onResume, onPause, onSaveInstanceState and onDestroy below each forward their event to
     * mapView after super.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
