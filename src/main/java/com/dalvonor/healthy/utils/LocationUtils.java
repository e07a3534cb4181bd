/*
 * Gets a one-off device location with the AMap SDK and stores it for later use. getLocationClient
 * returns a new client set for a single high-accuracy fix with an address; its listener saves
 * longitude, latitude, province, city and address through SharedPreferencesUtils and then
 * broadcasts GetLocationSuccessBrocast. accessPermissionsGetLocations requests location and
 * storage permission with HiPermission, and starts a location request when that flow finishes and
 * also at once when fine location is already granted.
 */
package com.dalvonor.healthy.utils;

import android.Manifest;
import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.clj.fastble.BleManager;
import com.dalvonor.healthy.R;
import com.dalvonor.healthy.hipermission.HiPermission;
import com.dalvonor.healthy.hipermission.PermissionCallback;
import com.dalvonor.healthy.hipermission.PermissionItem;

import java.util.ArrayList;
import java.util.List;

public class LocationUtils {

    /**
     * Each call builds a separate client and listener bound to the given context.
     */
    public static AMapLocationClient getLocationClient(Context context){
        //声明AMapLocationClient类对象
        AMapLocationClient mLocationClient = null;
        //声明定位回调监听器
        AMapLocationListener mLocationListener =new AMapLocationListener(){
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // A failed fix (error code other than 0) has no point: nothing is stored or announced.
                if (aMapLocation.getErrorCode() != 0) return;
                // Values are saved as strings; String.valueOf turns a null province, city or
                // address into the text "null".
                SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(context);
                sharedPreferencesUtils.saveLongitude(String.valueOf(aMapLocation.getLongitude()));
                sharedPreferencesUtils.saveLatitude(String.valueOf(aMapLocation.getLatitude()));
                sharedPreferencesUtils.saveProvince(String.valueOf(aMapLocation.getProvince()));
                sharedPreferencesUtils.savetCity(String.valueOf(aMapLocation.getCity()));
                sharedPreferencesUtils.savetAddress(String.valueOf(aMapLocation.getAddress()));
                //发送广播标识获取定位成功
                BroadcastUtil.sendBrocast(context,BroadcastUtil.GetLocationSuccessBrocast);
            }
        };
        //初始化定位
        mLocationClient = new AMapLocationClient(context);
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        //声明AMapLocationClientOption对象
        AMapLocationClientOption mLocationOption = null;
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置只定位一次
        mLocationOption.setOnceLocation(true);
        mLocationOption.setOnceLocationLatest(true);
        // 设置定位间隔,单位毫秒
        mLocationOption.setInterval(50*1000);
        //设置需要返回地址信息
        mLocationOption.setNeedAddress(true);
        //允许模拟定位
        mLocationOption.setMockEnable(true);
        // Network requests for the fix time out after 20000 ms, that is 20 seconds.
        mLocationOption.setHttpTimeOut(20000);
        // The cache is off, so each request asks for a new fix instead of reusing a stored one.
        mLocationOption.setLocationCacheEnable(false);
        //设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        // Locating begins only when the caller calls startLocation on the returned client.
        return mLocationClient;
    }

    public static void accessPermissionsGetLocations(Context context) {
        //调用android.Manifest.permission，获取权限
        List<PermissionItem> permissionItems = new ArrayList<PermissionItem>();
        // Fine location and external storage write are requested in one batch.
        permissionItems.add(new PermissionItem(Manifest.permission.ACCESS_FINE_LOCATION, context.getString(R.string.location), R.mipmap.img_permission));
        permissionItems.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getString(R.string.read_and_write), R.mipmap.img_permission));
        HiPermission.create(context).permissions(permissionItems)
                .checkMutiPermission(new PermissionCallback() {
                    @Override
                    public void onClose() {
                    }

                    @Override
                    public void onFinish() {
                        //开启蓝牙
                        BleManager.getInstance().enableBluetooth();
                        // After the permission flow finishes, Bluetooth is switched on through
                        // BleManager and a new client starts a location request; onClose, onDeny
                        // and onGuarantee do nothing.
                        getLocationClient(context).startLocation();
                    }

                    @Override
                    public void onDeny(String permission, int position) {
                    }

                    @Override
                    public void onGuarantee(String permission, int position) {
                    }
                });
        // This check does not depend on the callback: when fine location is already held a
        // location starts here, and another one starts from onFinish if that callback also runs.
        if (HiPermission.checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            //启动定位
            getLocationClient(context).startLocation();
        }
    }
}
