/*
 * Scans for BLE devices whose names contain T1 or T3, lists them, and asks a background service to
 * connect to the ones the user picks or that are already saved. onCreate loads the button
 * animations. If BLE is supported, it either asks the system to enable Bluetooth or goes straight
 * to doStartSearch. doStartSearch checks location permission and GPS before startScan runs. Scan
 * results collect in tempList and reach the screen only through MyHandler messages, which copy
 * them into devicesList and reset the button when the scan ends or a 10-second timer fires.
 * Pending connections are tracked by MAC in connectMap, and the loading dialog closes once the
 * success and failure broadcasts have emptied it.
 */
package com.dalvonor.healthy.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.dalvonor.healthy.R;
import com.dalvonor.healthy.Service.AutoReConnectService;
import com.dalvonor.healthy.Service.BluetoothMonitorService;
import com.dalvonor.healthy.adapter.SearchBluetoothListViewAdapter;
import com.dalvonor.healthy.blebluetooth.BluetoothUtils;
import com.dalvonor.healthy.blebluetooth.MyBluetoothDevice;
import com.dalvonor.healthy.db.BluetoothDevicesDao;
import com.dalvonor.healthy.utils.MyHandlerUtils;
import com.dalvonor.healthy.utils.MyToaskUtils;
import com.dalvonor.healthy.utils.ServiceUtil;
import com.dalvonor.healthy.utils.SortBleDeviceComparator;
import com.dalvonor.healthy.views.MySomeDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 搜索蓝牙界面
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class SearchBluetoothActivity extends AppCompatActivity implements View.OnClickListener,
        ActivityCompat.OnRequestPermissionsResultCallback {
    private ImageView iv_back, iv_search_bluetooth0, iv_search_bluetooth2, iv_search_bluetooth3;
    private TextView tv_connect_state, tv_help, tv_search, tv_no_devices;
    private ListView listview_search_bluetooth;
    private SearchBluetoothListViewAdapter searchAdapter;
    private BluetoothUtils bluetoothUtils;
    /**
     * tempList gathers scan results as they arrive; devicesList is what the adapter shows and is
     * refilled from tempList only when MyHandler handles HandFreshListViewOnly.
     */
    private List<BleDevice> tempList, devicesList;
    private FrameLayout framlayout_btn_search;

    private Context mContext;
    private BleDevice bleDevice;
    /**
     * While true, doStartSearch ignores taps; startScan sets it and only the 10-second timer task
     * clears it, even if the scan finishes earlier.
     */
    private boolean isStartAnim = false;//是否开始了动画
    /**
     * A new Timer is created on every startScan; it is only used to end the search animation.
     */
    private Timer timer;//搜索超时停止动画定时器
    private AlertDialog loadingDialog;//显示等待的dialog

    private MyHandler myHandler;
    /**
     * Message codes read by MyHandler.handleMessage; every sender here passes an empty string as
     * the payload.
     */
    private final int HandFreshListView = 1;//刷新
    private final int HandFreshListViewOnly = 2;//刷新
    private final int HandConnectDeviceSuccess = 3;
    private final int HandStopAnim = 4;//停止动画
    private final int HandDimissLoadingDialog = 5;//如果连接就disLoading

    private MySearchBroadcastReceiver searchBroadcastReceiver;
    /**
     * Maps a MAC with a pending connection to the name passed to startServiceConnectDevice; a
     * repeated MAC overwrites its entry, so one broadcast clears it.
     */
    private Map<String, String> connectMap = new HashMap<>();

    /**
     * Request codes for the GPS settings screen and the permission request; the Bluetooth enable
     * request uses the literal 10 instead.
     */
    private static final int REQUEST_CODE_OPEN_GPS = 1;
    private static final int REQUEST_CODE_PERMISSION_LOCATION = 2;

    //获取需要定义动画和处理动画的View
    private Animation searchTextAnim, btn_yaunAnim0, btn_yaunAnim2, btn_yaunAnim3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_bluetooth);
        getSupportActionBar().hide();
        mContext = this;
        // Created on the main thread, so messages posted from the timer thread are handled on the
        // UI thread.
        myHandler = new MyHandler();

        bluetoothUtils = new BluetoothUtils(mContext);

        initView();
        // The receiver is registered before the BLE support check below, so onDestroy's
        // unregisterReceiver always has something to remove, even after the early return.
        registerReceiver();

        //初始化动画效果
        searchTextAnim = AnimationUtils.loadAnimation(mContext, R.anim.search_btn_tv);
        btn_yaunAnim0 = AnimationUtils.loadAnimation(mContext, R.anim.search_btn_yuan0);
        btn_yaunAnim2 = AnimationUtils.loadAnimation(mContext, R.anim.search_btn_yuan2);
        btn_yaunAnim2.setInterpolator(new LinearInterpolator());//匀速动画
        btn_yaunAnim3 = AnimationUtils.loadAnimation(mContext, R.anim.search_btn_yuan3);
        btn_yaunAnim3.setInterpolator(new LinearInterpolator());
        // Without BLE support the screen stays up showing only a toast, and no scan is started.
        if (!BleManager.getInstance().isSupportBle()) {
            MyToaskUtils.showCenterToask(mContext, getString(R.string.sorry_your_phone_not_support_ble_bluetooth));
            return;
        }

        if (!BleManager.getInstance().isBlueEnable()) {
            //没有打开蓝牙的话，就请求打开蓝牙
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Request code 10 is matched in onActivityResult, which retries the search if the user
            // enabled Bluetooth.
            startActivityForResult(intent, 10);
        } else {
            //马上开始搜索蓝牙
            doStartSearch();
        }
    }

    public void initView() {
        iv_back = findViewById(R.id.iv_back);//返回
        iv_search_bluetooth0 = findViewById(R.id.iv_search_bluetooth0);//文字按钮下圆0
        iv_search_bluetooth2 = findViewById(R.id.iv_search_bluetooth2);//文字按钮下圆2
        iv_search_bluetooth3 = findViewById(R.id.iv_search_bluetooth3);//文字按钮下圆3
        tv_connect_state = findViewById(R.id.tv_connect_state);//提示状态
        tv_help = findViewById(R.id.tv_help);//帮助
        listview_search_bluetooth = findViewById(R.id.listview_search_bluetooth);
        tv_search = findViewById(R.id.tv_search);//文字按钮
        tv_no_devices = findViewById(R.id.tv_no_devices);//没有搜索到设备
        framlayout_btn_search = findViewById(R.id.framlayout_btn_search);//点击搜索按钮

        iv_back.setOnClickListener(this);
        tv_help.setOnClickListener(this);
        framlayout_btn_search.setOnClickListener(this);//点击搜索按钮

        tempList = new ArrayList<>();
        devicesList = new ArrayList<>();
        // The adapter is given devicesList once; later refreshes clear and refill that same list
        // and then call notifyDataSetChanged.
        searchAdapter = new SearchBluetoothListViewAdapter(SearchBluetoothActivity.this, devicesList);
        listview_search_bluetooth.setAdapter(searchAdapter);
        // Item positions index devicesList, the list the adapter displays.
        listview_search_bluetooth.setOnItemClickListener(new DeviceListItemClick());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back://返回键
                finish();
                break;
            case R.id.tv_help://帮助
                startActivity(new Intent(mContext, SearchHelpActivity.class));
                break;
            case R.id.framlayout_btn_search://按下搜索按钮
                // Goes through doStartSearch, so taps during an active search do nothing.
                doStartSearch();
                break;
        }
    }

    /**
     * 10秒时间到就强制结束动画，因为有时可能收不到扫描回调。
     */
    public void stopAnimTimer() {
        // Schedules a one-shot task 10000 ms later on the timer's own thread, matching the
        // 10-second scan rule set before startScan. The task clears isStartAnim and posts
        // HandFreshListView, which stops the animation and restores the hint.
        timer = new Timer();
        try {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    isStartAnim = false;
                    MyHandlerUtils.handSendStringMsg(myHandler, HandFreshListView, "");
                }
            }, 10000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /////////////////////////////////通过申请权限搜索蓝牙//////////////////////////////////////
    private void checkPermissions() {
        // Each permission that is already granted goes straight to onPermissionGranted; the rest
        // are collected and requested together with REQUEST_CODE_PERMISSION_LOCATION.
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
        List<String> permissionDeniedList = new ArrayList<>();
        for (String permission : permissions) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, permission);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                onPermissionGranted(permission);
            } else {
                permissionDeniedList.add(permission);
            }
        }
        if (!permissionDeniedList.isEmpty()) {
            String[] deniedPermissions = permissionDeniedList.toArray(new String[permissionDeniedList.size()]);
            ActivityCompat.requestPermissions(this, deniedPermissions, REQUEST_CODE_PERMISSION_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A permission granted in the prompt goes on to onPermissionGranted, as in checkPermissions.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSION_LOCATION) {
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    onPermissionGranted(permissions[i]);
                }
            }
        }
    }

    private void onPermissionGranted(String permission) {
        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                // On Android M and later with GPS off, a non-cancelable dialog appears. Cancel
                // finishes the activity, and the settings button returns through onActivityResult
                // with REQUEST_CODE_OPEN_GPS.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !checkGPSIsOpen()) {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.notifyTitle)
                            .setMessage(R.string.gpsNotifyMsg)
                            .setNegativeButton(R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    })
                            .setPositiveButton(R.string.go_to_setting,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                            startActivityForResult(intent, REQUEST_CODE_OPEN_GPS);
                                        }
                                    })
                            .setCancelable(false)
                            .show();
                } else {
                    // Sets the scan length to 10000 ms before scanning; onDestroy sets it back to
                    // 5000.
                    BluetoothUtils.setScanRule(10000);//扫描10秒
                    startScan();
                }
                break;
        }
    }

    private boolean checkGPSIsOpen() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager counts as GPS off, so the GPS dialog is shown.
        if (locationManager == null) return false;
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_OPEN_GPS) {
            //从设置界面回来后
            if (checkGPSIsOpen()) {
                BluetoothUtils.setScanRule(10000);//扫描10秒
                startScan();
            }
        } else if (requestCode == 10) {
            //从打开蓝牙的提示界面回来后
            if (resultCode != RESULT_CANCELED) {
                doStartSearch();
            }
        }
    }
    /////////////////////////////////通过申请权限搜索蓝牙//////////////////////////////////////


    /**
     * 去搜索蓝牙。
     */
    private void doStartSearch() {
        if (!isStartAnim) {
            checkPermissions();
        }
    }

    /**
     * 开始蓝牙搜索
     */
    public void startScan() {
        // The flag, the animation and the timer are set before the scan starts, so repeated taps
        // are blocked from this point. Any running scan is cancelled before the new one; a failure
        // there is only logged, so the new scan still starts.
        isStartAnim = true;
        startSearchBtnAnim();//开始按钮动画
        stopAnimTimer();//10秒结束动画
        tv_connect_state.setText(R.string.searching_for_temperature_stickers_please_wait);//开始搜索了，修改状态文字
        tv_no_devices.setVisibility(View.GONE);
        // Clears the previous results, but the visible list keeps its old rows until the first
        // matching device posts HandFreshListViewOnly or the scan ends.
        tempList.clear();
        try {
            BleManager.getInstance().cancelScan();
        } catch (Exception e) {
            Log.e("main", "startScan: 取消扫描出错===" + e.getMessage());
        }
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
            }

            @Override
            public void onLeScan(BleDevice device) {
                super.onLeScan(device);
            }

            @Override
            public void onScanning(BleDevice device) {
                //只处理名称含 T1 或 T3 的设备
                if (!TextUtils.isEmpty(device.getName()) && (device.getName().toUpperCase().contains("T1") || device.getName().toUpperCase().contains("T3"))) {
                    tempList.add(device);
                    Collections.sort(tempList,new SortBleDeviceComparator());
                    //刷新一次ListView
                    MyHandlerUtils.handSendStringMsg(myHandler, HandFreshListViewOnly, "");
                    //扫描软件已保存的设备并进行连接
                    if (BluetoothDevicesDao.findDeviceByDeviceMac(mContext, device.getMac()) != null) {
                        startServiceConnectDevice(mContext,
                                device.getName(),
                                device.getMac(), "search");
                    }
                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                // HandFreshListView stops the animation and restores the hint but leaves
                // isStartAnim set; only the timer clears it.
                MyHandlerUtils.handSendStringMsg(myHandler, HandFreshListView, "");
            }
        });
    }

    /**
     * 开始按钮的小圆圈动画
     */
    public void startSearchBtnAnim() {
        tv_search.startAnimation(searchTextAnim);//按钮内的搜索按钮文字色动画
        iv_search_bluetooth0.setAnimation(btn_yaunAnim0);//按钮下小圆动画
        iv_search_bluetooth2.setAnimation(btn_yaunAnim2);//按钮下小圆动画
        iv_search_bluetooth3.setAnimation(btn_yaunAnim3);//按钮下小圆动画
    }

    /**
     * 停止按钮的小圆圈动画
     */
    public void stopSearchBtnAnim() {
        // Drops the timer reference only; the scheduled task is not cancelled here.
        timer = null;
        tv_search.clearAnimation();
        iv_search_bluetooth0.clearAnimation();
        iv_search_bluetooth2.clearAnimation();
        iv_search_bluetooth3.clearAnimation();
    }

    class DeviceListItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // If that MAC is already connected the click does nothing. A saved device is connected
            // under its stored name, and an unknown one under its advertised name.
            bleDevice = devicesList.get(position); //当前条目的设备
            if (BleManager.getInstance().isConnected(bleDevice.getMac()))
                return;
            MyBluetoothDevice device = BluetoothDevicesDao.findDeviceByDeviceMac(mContext, bleDevice.getMac());
            if (device == null) {
                //点击后开启连接
                startServiceConnectDevice(mContext,
                        bleDevice.getName(),
                        bleDevice.getMac(), "search");
            } else {
                //点击后开启连接
                startServiceConnectDevice(mContext,
                        device.getDeviceName(),
                        bleDevice.getMac(), "search");
            }
        }
    }

    /**
     * 启动服务连接设备
     */
    public void startServiceConnectDevice(Context context, String deviceName, String deviceMac, String from) {
        Log.e("wang","startServiceConnectDevice mac = "+ deviceMac);
        try {
            // The dialog is built once and reused for every request. The MAC goes into connectMap
            // before the dialog is shown, so the dialog stays up until that MAC is cleared. Dialog
            // errors are only logged, so the service is still started.
            if (loadingDialog == null) {
                loadingDialog = MySomeDialog.createLoadingDialog(context,
                        getString(R.string.please_wait_connecting), false, false);
            }
            connectMap.put(deviceMac, deviceName);
            loadingDialog.show();
        } catch (Exception e) {
            Log.e("main", "SearchBluetoothActivity--startServiceConnectDevice: " + e.getMessage());
        }
        Log.i("kjl", "startServiceConnectDevice:开始连接---" + deviceMac);
        Intent service = new Intent(context, BluetoothMonitorService.class);
        // BluetoothMonitorService receives the caller tag under "from" and the MAC under
        // "deviceMac"; the device name stays only in connectMap.
        service.putExtra("from", from);
        service.putExtra("deviceMac", deviceMac);
        ServiceUtil.startService(this, service);
    }

    private class MySearchBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            String deviceMac;
            if (action.equals("com.dalvonor.healthy.ConnectSuccessBroadcast")) {
                // The success broadcast carries the MAC under "deviceMac", while the failure
                // broadcast uses "deviceMacTag".
                deviceMac = intent.getStringExtra("deviceMac");
                connectMap.remove(deviceMac);
            } else if (action.equals("com.dalvonor.healthy.ConnectFailBroadcast")) {
                deviceMac = intent.getStringExtra("deviceMacTag");
                connectMap.remove(deviceMac);
            }
            // Any received broadcast re-checks the map, so the dialog closes only once no
            // connection is pending. If the map was already empty, it closes at once.
            if (connectMap.size() == 0) {
                MyHandlerUtils.handSendStringMsg(myHandler, HandDimissLoadingDialog, "");
            }
        }
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent when the scan finishes and by the 10-second timer. It copies tempList, so a
                // search that found nothing clears the rows of an earlier one.
                case HandFreshListView://扫描状态转换时
                    devicesList.clear();
                    devicesList.addAll(tempList);
                    searchAdapter.notifyDataSetChanged();
                    stopSearchBtnAnim();
                    tv_connect_state.setText(R.string.click_the_button_to_start_search);//显示提示语
                    if (devicesList.size() == 0) {
                        tv_no_devices.setVisibility(View.VISIBLE);
                    } else {
                        tv_no_devices.setVisibility(View.GONE);
                    }
                    break;

                case HandFreshListViewOnly://扫描状态转换时
                    // The list is copied in place so the adapter's list object stays the same.
                    devicesList.clear();
                    devicesList.addAll(tempList);
                    searchAdapter.notifyDataSetChanged();
                    break;

                case HandConnectDeviceSuccess:
                    break;
                case HandStopAnim:
                    stopSearchBtnAnim();
                    break;

                case HandDimissLoadingDialog:
                    // This is the last case, so it needs no break.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
            }
        }
    }

    /**
     * 注册连接状态的广播监听
     */
    private void registerReceiver() {
        searchBroadcastReceiver = new MySearchBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dalvonor.healthy.ConnectSuccessBroadcast");
        filter.addAction("com.dalvonor.healthy.ConnectFailBroadcast");
        registerReceiver(searchBroadcastReceiver, filter);
    }

    @Override
    protected void onPause() {
        // Only the dialog is closed here; connectMap keeps its entries, and later broadcasts still
        // remove them.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        // Cancels the scan, resets the scan length to 5000 ms, clears
        // AutoReConnectService.isScanning, and removes the receiver registered in onCreate.
        BleManager.getInstance().cancelScan();
        BluetoothUtils.setScanRule(5000);
        AutoReConnectService.isScanning = false;
        unregisterReceiver(searchBroadcastReceiver);
    }
}
