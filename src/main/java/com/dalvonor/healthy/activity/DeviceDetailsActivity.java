/*
 * Shows the locally stored list of Bluetooth devices and lets the user connect, disconnect, rename
 * or delete each one through a bottom popup menu. Rows come from BluetoothDevicesDao, and when a
 * user id is stored, returning from the search screen reloads the list from the server, rewrites
 * the local table and refreshes the view. Network callbacks, the broadcast receiver and the popup
 * dismiss thread never touch views directly: they post numbered messages to MyHandler, which
 * closes the loading dialog, updates the database and refreshes the list. Connecting and
 * disconnecting are handed to BluetoothMonitorService, whose result broadcasts close the loading
 * dialog. Automatic reconnection is switched off while this screen exists and switched back on in
 * onDestroy.
 */
package com.dalvonor.healthy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.clj.fastble.BleManager;
import com.example.newmonitor.utils.RegularUtils;
import com.dalvonor.healthy.R;
import com.dalvonor.healthy.Service.BluetoothMonitorService;
import com.dalvonor.healthy.adapter.DetailBluetoothListViewAdapter;
import com.dalvonor.healthy.blebluetooth.BluetoothUtils;
import com.dalvonor.healthy.blebluetooth.MyBluetoothDevice;
import com.dalvonor.healthy.db.BluetoothDevicesDao;
import com.dalvonor.healthy.https.GeneralHttpCallBack;
import com.dalvonor.healthy.https.GeneralHttpConnector;
import com.dalvonor.healthy.qrcode2.CaptureActivity2;
import com.dalvonor.healthy.utils.BroadcastUtil;
import com.dalvonor.healthy.utils.MyHandlerUtils;
import com.dalvonor.healthy.utils.MyToaskUtils;
import com.dalvonor.healthy.utils.NetManagerUtils;
import com.dalvonor.healthy.utils.PhoneUtils;
import com.dalvonor.healthy.utils.ServiceUtil;
import com.dalvonor.healthy.utils.SharedPreferencesUtils;
import com.dalvonor.healthy.utils.SomeUtil;
import com.dalvonor.healthy.views.MySomeDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceDetailsActivity extends AppCompatActivity implements View.OnClickListener {
    private Context mContext;
    private TextView tv_title, tv_add_bluetooth;
    private ImageView iv_back;
    private ListView listview_bluetooth_devices;
    /**
     * The same instance is handed to the adapter in initView, and freshListView clears and refills
     * it in place. Assigning a new list to this field would leave the adapter drawing a stale one.
     */
    private ArrayList<MyBluetoothDevice> list;
    private List<MyBluetoothDevice> connectList, noConnectList;
    private SharedPreferencesUtils preferencesUtils;
    /**
     * One shared slot for whichever loading dialog is current. Each request overwrites it, and
     * handler message 1 dismisses only the dialog stored here at that moment.
     */
    private AlertDialog loadingDialog;
    private DetailBluetoothListViewAdapter detailAdapter;
    private PopupWindow popupWindow;
    private MyHandler myHandler;
    /**
     * Set by DeviceListViewItemClick for the tapped row. Read later by the enable-Bluetooth
     * result, the rename-success message and the delete message, so those actions always apply to
     * the most recently tapped device.
     */
    private String deviceName, deviceMac, devId;
    private MyDeviceListBroadcastReceiver deviceListBroadcastReceiver;//设备列表广播接收者
    /**
     * Last value applied by backgroundAlpha: 0.5 while the device menu is open, 1.0 after it
     * closes.
     */
    private float alpha = 0.5f;
    /*定义一些常量*/
    private final int HandFreshListView = 5;
    /**
     * HandDeleteDeviceList and HandChangeBackgroudAlpha share the values 6 and 7 with the request
     * codes below. They cannot collide, because message codes go only to MyHandler and request
     * codes only to onActivityResult. Handler codes 1 to 4 are used as bare literals.
     */
    private final int HandDeleteDeviceList = 6;
    private final int HandChangeBackgroudAlpha = 7;//改变activity的透明度
    private final int GoToSearchRequestCode = 6;//去搜索界面的请求码，用于返回时判断来自哪里的activty
    private final int GoToSearchRequestCode2 = 7;//去搜索界面的请求码，用于返回时判断来自哪里的activty
    private final int GoToCameraScanRequestCode = 8;//打开摄像头扫描设备二维码的请求码，用于返回时判断来自哪里的activty

    /**
     * Kept in a field so the menu's own item listeners can dismiss it before launching the next
     * screen.
     */
    private PopupWindow scanOrSearchPopupWindow;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_devices_layout);
        mContext = DeviceDetailsActivity.this;
        // The handler must exist before registerReceiver, because every broadcast is forwarded
        // straight to it.
        myHandler = new MyHandler();
        preferencesUtils = new SharedPreferencesUtils(mContext);
        connectList = new ArrayList<MyBluetoothDevice>();
        noConnectList = new ArrayList<MyBluetoothDevice>();
        getSupportActionBar().hide();
        BleManager.getInstance().enableBluetooth();/*开启蓝牙*/
        // Stays off for as long as this screen exists; onDestroy turns it back on.
        BluetoothUtils.setIsCanAutoReConnect(false);
        registerReceiver();
        // initView creates list and detailAdapter, which freshListView needs, so swapping these
        // two calls would hit a null list.
        initView();
        freshListView();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Called after returning from the search screen. With a network and a stored user id, the list
     * is reloaded from the server. With a network but no user id, only the local table is re-read
     * through HandFreshListView. Without a network, a toast is shown and the list is left
     * unchanged.
     */
    private void getDeviceDataes() {
        if (NetManagerUtils.isNetworkAvalible(mContext)) {
            if (!preferencesUtils.getUserId().isEmpty()) {
                doSelDevice(mContext, preferencesUtils.getUserId());
            } else {
                MyHandlerUtils.handSendStringMsg(myHandler, HandFreshListView, "");
            }
        } else {
            MyToaskUtils.showTopToask(mContext, getString(R.string.network_is_not_available));
        }
    }

    /**
     * Reloads every row from the local database into the adapter's own list instance and redraws.
     * Views may only be touched on the main thread, which is why background paths reach this
     * method through MyHandler.
     */
    public void freshListView() {
        list.clear();
        list.addAll(BluetoothDevicesDao.getAllDevices(mContext));
        detailAdapter.notifyDataSetChanged();
        detailAdapter.notifyDataSetChanged();
    }

    public void initView() {
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        tv_add_bluetooth = findViewById(R.id.tv_add_bluetooth);
        listview_bluetooth_devices = findViewById(R.id.listview_bluetooth_devices);
        iv_back.setOnClickListener(this);
        tv_title.setOnClickListener(this);
        tv_add_bluetooth.setOnClickListener(this);
        listview_bluetooth_devices.setOnItemClickListener(new DeviceListViewItemClick());
        // This list object stays shared with the adapter for the activity's whole lifetime.
        list = BluetoothDevicesDao.getAllDevices(mContext);
        detailAdapter = new DetailBluetoothListViewAdapter(DeviceDetailsActivity.this, list);
        listview_bluetooth_devices.setAdapter(detailAdapter);
    }

    /**
     * 下面的方法是处理服务器的设备查询与删除的方法
     **/

    public void doSelDevice(Context context, String userId) {
        // The dialog is closed later by handler message 1, which both the success path (message 2)
        // and the failure path (message 3) post.
        loadingDialog = MySomeDialog.createLoadingDialog(mContext, getString(R.string.getting_device_list_place_wait_a_minute), true, false);
        loadingDialog.show();
        selDeviceByUserId(context, userId);
    }

    /**
     * Does no parsing or UI work in the callbacks. onSuccess forwards the reply's "result" field
     * as message 2, and every failure path forwards a readable text as message 3, so database and
     * view updates run on the handler's thread.
     */
    public void selDeviceByUserId(Context context, String userId) {
        Log.i("DeviceDetails", "selDeviceByUserId:传参：userId=" + userId);
        GeneralHttpConnector.sendGeneralRequestBody(context, "deviceCtrl/selDeviceByUserId.do",
                new FormBody.Builder().add("userId", userId).build(), new GeneralHttpCallBack() {
                    @Override
                    public void onFaile(int code) {
                        Log.e("DeviceDetails", "获取设备onFaile: " + code);
                        MyHandlerUtils.handSendStringMsg(myHandler, 3, getString(R.string.getting_device_list_faile) + code);
                    }

                    @Override
                    public void onSuccess(String jsonData) {
                        Log.e("DeviceDetails", "获取设备onSuccess: " + jsonData);
                        try {
                            JSONObject jsonObject = new JSONObject(jsonData);
                            // A reply without a "result" key throws here and is reported as
                            // message 3.
                            MyHandlerUtils.handSendStringMsg(myHandler, 2, jsonObject.getString("result"));
                        } catch (JSONException e) {
                            Log.e("main", "onSuccess:获取设备出错 " + e.getMessage());
                            MyHandlerUtils.handSendStringMsg(myHandler, 3,
                                    getString(R.string.getting_device_list_wrong) + e.getMessage());
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(String error) {
                        Log.e("DeviceDetails", "获取设备onError: " + error);
                        MyHandlerUtils.handSendStringMsg(myHandler, 3, getString(R.string.getting_device_list_error) + error);
                    }
                });
    }

    /**
     * Replaces the local device table with the server's list while keeping per-device state the
     * server does not send. Reconnect flags and bound family ids are read by MAC before the table
     * is rewritten, then reapplied to each re-inserted row. For example, a MAC stored with
     * reconnect true comes back with "1". A MAC stored with false, or one new to this phone, gets
     * "0", and a new one also gets a null family id from the map lookup.
     */
    public void analyzeJsonArray(Context context, String jsonArrayDate) {
        try {
            JSONArray jsonArray = new JSONArray(jsonArrayDate);
            // Both maps must be read before the table is rewritten, because afterwards these
            // values are gone.
            Map<String, Boolean> bleConnectStateMap = BluetoothDevicesDao.getAllDevicesIsCanReconnect(mContext);
            Map<String, String> bindFamIdMap = BluetoothDevicesDao.getAllDevicesBindFamId(mContext);
            BluetoothDevicesDao.deleteDeviceByMac(context, "");/*清空表数据*/
            for (int i = 0; i < jsonArray.length(); i++) {
                // A missing key in any element throws JSONException and ends the loop. Rows
                // already inserted stay, and later elements are skipped.
                JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                String devId = jsonObject.getString("devId");
                // userId and devIsCheck are read only so that a missing key throws; their values
                // are not stored.
                jsonObject.getString("userId");
                String devMacAddress = jsonObject.getString("devMacAddress");
                String devName = jsonObject.getString("devName");
                jsonObject.getString("devIsCheck");
                String serviceUUID = jsonObject.getString("serviceUUID");
                String notifyUUID = jsonObject.getString("notifyUUID");
                String writeUUID = jsonObject.getString("writeUUID");
                // The reconnect flag is "1" only when an old value exists and is true. An absent
                // entry, null or false all give "0".
                if (bleConnectStateMap.containsKey(devMacAddress)) {
                    if (bleConnectStateMap.get(devMacAddress) != null && bleConnectStateMap.get(devMacAddress)) {
                        BluetoothDevicesDao.insertDevice(context, devId, devName, devMacAddress,
                                serviceUUID, notifyUUID, writeUUID, "1", bindFamIdMap.get(devMacAddress));
                    } else {
                        BluetoothDevicesDao.insertDevice(context, devId, devName, devMacAddress,
                                serviceUUID, notifyUUID, writeUUID, "0", bindFamIdMap.get(devMacAddress));
                    }
                } else {
                    BluetoothDevicesDao.insertDevice(context, devId, devName, devMacAddress,
                            serviceUUID, notifyUUID, writeUUID, "0", bindFamIdMap.get(devMacAddress));
                }
            }
        } catch (JSONException e) {
            Log.e("main", "analyzeJsonArray: 解析出错" + e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back and add buttons have cases. The add button opens the search screen with
        // GoToSearchRequestCode, and any return from it, whatever the result code, triggers
        // getDeviceDataes.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_add_bluetooth:
                Intent intent = new Intent(this, SearchBluetoothActivity.class);
                startActivityForResult(intent, GoToSearchRequestCode);
                break;

        }
    }

    /**
     * 显示扫码连接或搜索设备的选择菜单
     */
    private void showScanOrSearchMenuPopupWindow(Context context, View view) {
        // Each option closes this popup before starting its screen. Scanning returns through
        // GoToCameraScanRequestCode, and searching through GoToSearchRequestCode2, which
        // onActivityResult handles the same way as the add button.
        View menuView = getLayoutInflater().inflate(R.layout.layout_device_list_choice_menu, null);
        TextView tv_scan_connect = menuView.findViewById(R.id.tv_scan_connect);
        TextView tv_search_device = menuView.findViewById(R.id.tv_search_device);
        tv_scan_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scanOrSearchPopupWindow != null && scanOrSearchPopupWindow.isShowing()) {
                    scanOrSearchPopupWindow.dismiss();
                }
                Intent intent = new Intent(mContext, CaptureActivity2.class);
                startActivityForResult(intent, GoToCameraScanRequestCode);
            }
        });
        tv_search_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scanOrSearchPopupWindow != null && scanOrSearchPopupWindow.isShowing()) {
                    scanOrSearchPopupWindow.dismiss();
                }
                Intent intent = new Intent(DeviceDetailsActivity.this, SearchBluetoothActivity.class);
                startActivityForResult(intent, GoToSearchRequestCode2);
            }
        });
        scanOrSearchPopupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        scanOrSearchPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F8F8F8")));
        scanOrSearchPopupWindow.setFocusable(true);
        scanOrSearchPopupWindow.setOutsideTouchable(false);
        scanOrSearchPopupWindow.update();
        scanOrSearchPopupWindow.setAnimationStyle(R.style.scan_search_popwindow_anim_style);
        // Shown below the anchor view, shifted 30 pixels down.
        scanOrSearchPopupWindow.showAsDropDown(view, 0, 30);
        scanOrSearchPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }


    /**
     * 显示菜单弹出窗；
     *
     * @param context
     * @param view
     * @param deviceName 列表项中对应位置的设备名称；
     * @param deviceMac  列表项中对应位置的设备Mac
     */
    public void showMenuPopwindow(Context context, View view, String deviceName, String deviceMac, String devId) {
        // A second tap while the menu is open is ignored, so no second popup or extra dimming is
        // stacked.
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        View popupWindowView = getLayoutInflater().inflate(R.layout.popwindow_device_menu_layout, null);//加载布局
        // The popup is full width and content height, and its layout is inflated fresh on each
        // call.
        popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        // 动画效果
        popupWindow.setAnimationStyle(R.style.Popupwindow);
        int[] location = new int[2];
        // The anchor's on-screen position supplies the vertical offset for the bottom-aligned
        // popup.
        view.getLocationOnScreen(location);
        popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.LEFT, 0, -location[1]);
        final TextView tv_device_name = popupWindowView.findViewById(R.id.tv_device_name);
        TextView tv_connect = popupWindowView.findViewById(R.id.tv_connect);
        TextView tv_delete = popupWindowView.findViewById(R.id.tv_delete);
        TextView tv_rename = popupWindowView.findViewById(R.id.tv_rename);
        TextView tv_cancel = popupWindowView.findViewById(R.id.tv_cancel);
        tv_device_name.setText(deviceName);/*设值设备名*/
        // The label is fixed here from the current connection state. The click handler below reads
        // it back to choose between connecting and disconnecting.
        if (BleManager.getInstance().isConnected(deviceMac)) {
            tv_connect.setText(getString(R.string.disconnect));
        } else {
            tv_connect.setText(getString(R.string.connect));
        }
        tv_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    // Compares with the label set when the menu opened rather than asking
                    // BleManager again, so the action matches what the user saw.
                    if (getString(R.string.connect).equals(tv_connect.getText().toString())) {
                        startServiceConnectDevice(context, deviceName, deviceMac,
                                "deviceListConnect", getString(R.string.please_wait_connecting) + "【" + deviceName + "】···");
                    } else {
                        // The device is marked in the database as not to be reconnected before the
                        // service is asked to disconnect it.
                        BluetoothDevicesDao.updateDeviceIsCanReConnByMac(context, deviceMac, "0");
                        startServiceConnectDevice(context, deviceName, deviceMac,
                                "deviceListDisConnect", getString(R.string.disconnecting_bluetooth_please_wait));
                    }
                }
            }
        });
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    // Dismissing first restores full alpha through PopupWindownDismissListener;
                    // then the confirmation dialog opens.
                    showDeleteDeviceDialog(context, deviceName, deviceMac, devId);
                }
            }
        });
        tv_rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                showRenameDialog(context, devId, deviceName, deviceMac);
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        // Every way of closing the menu passes through this listener, which undoes the dimming
        // applied just below.
        popupWindow.setOnDismissListener(new PopupWindownDismissListener());
        backgroundAlpha(0.5f);//背景色变暗
    }

    public void showDeleteDeviceDialog(Context context, String deviceName, String deviceMac, String devId) {
        // Cancel only closes the dialog; only the confirm button proceeds.
        new AlertDialog.Builder(context)
                .setIcon(R.mipmap.take_attention)
                .setTitle(R.string.reminder)
                .setMessage(getString(R.string.confirm_delete_device)
                        + "【" + deviceName + "】？")
                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The device is disconnected before anything else. With no stored user id,
                        // the deletion stays local through HandDeleteDeviceList; otherwise the
                        // server must report success first.
                        if (BleManager.getInstance().isConnected(deviceMac)) {
                            BluetoothUtils.disConnectDeviceByMac(deviceMac);
                        }
                        if (preferencesUtils.getUserId().isEmpty()) {
                            MyHandlerUtils.handSendStringMsg(myHandler, HandDeleteDeviceList, "");
                        } else {
                            delDeviceApp(context, devId);
                        }
                    }
                }).setNegativeButton(getString(R.string.cancel), null).create().show();
    }

    /**
     * Only a "DeleteSuccess" result posts HandDeleteDeviceList, which removes the local row.
     * Failures and errors go to message 3, which closes the loading dialog and shows the text.
     */
    public void delDeviceApp(Context context, String devId) {
        loadingDialog = MySomeDialog.createLoadingDialog(mContext, getString(R.string.delete_device_please_wait), true, false);
        loadingDialog.show();
        GeneralHttpConnector.sendGeneralRequestBody(context, "deviceCtrl/delDeviceApp.do",
                new FormBody.Builder().add("devId", devId).build(), new GeneralHttpCallBack() {
                    @Override
                    public void onFaile(int code) {
                        MyHandlerUtils.handSendStringMsg(myHandler, 3, getString(R.string.delete_faile) + code);
                    }

                    @Override
                    public void onSuccess(String jsonData) {
                        try {
                            JSONObject jsonObject = new JSONObject(jsonData);
                            String result = jsonObject.getString("result");
                            if ("DeleteSuccess".equals(result)) {
                                MyHandlerUtils.handSendStringMsg(myHandler, HandDeleteDeviceList, jsonObject.getString("result"));
                            } else {
                                MyHandlerUtils.handSendStringMsg(myHandler, 3, getString(R.string.delete_faile) + result);
                            }
                        } catch (JSONException e) {
                            MyHandlerUtils.handSendStringMsg(myHandler, 3, getString(R.string.delete_device_wrong) + e.getMessage());
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(String error) {
                        MyHandlerUtils.handSendStringMsg(myHandler, 3, getString(R.string.delete_device_error) + error);
                    }
                });
    }

    /**
     * 设备重命名
     **/
    private void doReNameDevice(Context context, String devId, String deviceMac, String newDeviceName) {
        // On an "UpdateSuccess" result, the new name travels as message 4, which updates the local
        // row, refreshes the list and broadcasts the change.
        loadingDialog = MySomeDialog.createLoadingDialog(mContext, getString(R.string.renaming_devices_please_wait), true, false);
        loadingDialog.show();
        GeneralHttpConnector.sendGeneralRequestBody(context, "deviceCtrl/updDeviceNameApp.do",
                new FormBody.Builder().add("devId", devId).add("devName", newDeviceName).build(),
                new GeneralHttpCallBack() {
                    @Override
                    public void onFaile(int code) {
                        MyHandlerUtils.handSendStringMsg(myHandler, 3, getString(R.string.rename_faile) + code);
                    }

                    @Override
                    public void onSuccess(String jsonData) {
                        try {
                            JSONObject jsonObject = new JSONObject(jsonData);
                            String result = jsonObject.getString("result");
                            if ("UpdateSuccess".equals(result)) {
                                MyHandlerUtils.handSendStringMsg(myHandler, 4, newDeviceName);
                            } else {
                                MyHandlerUtils.handSendStringMsg(myHandler, 3, getString(R.string.rename_faile) + result);
                            }
                        } catch (JSONException e) {
                            MyHandlerUtils.handSendStringMsg(myHandler, 3, getString(R.string.rename_wrong) + e.getMessage());
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(String error) {
                        MyHandlerUtils.handSendStringMsg(myHandler, 3, getString(R.string.rename_error) + error);
                    }
                });
    }

    /**
     * 显示设备重命名对话框
     **/
    private void showRenameDialog(Context context, String devId, String oldDeviceName, String deviceMac) {
        // A custom dialog pre-filled with the current name, sized as fractions of the screen after
        // it is shown.
        final Dialog myDialog = new Dialog(context, R.style.MyDialog);
        myDialog.setContentView(R.layout.layout_my_rename_dailog);
        myDialog.setCancelable(true);
        myDialog.setCanceledOnTouchOutside(false);
        TextView tv_cancel = myDialog.findViewById(R.id.tv_cancel);
        TextView tv_ok = myDialog.findViewById(R.id.tv_ok);
        final EditText et_device_name = myDialog.findViewById(R.id.et_device_name);
        et_device_name.setText(oldDeviceName);
        SomeUtil.moveFocus(et_device_name);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order. Empty text keeps the dialog open with a toast. A trimmed
                // name contained in RegularUtils.getWordBs() also keeps it open. Only then is the
                // dialog closed.
                if (et_device_name.getText().toString().isEmpty()) {
                    MyToaskUtils.showCenterToask(context, getString(R.string.please_rename_the_device));
                } else {
                    if (RegularUtils.getWordBs().contains(et_device_name.getText().toString().trim())) {
                        MyToaskUtils.showTopToask(context, getString(R.string.please_enter_your_name));
                        return;
                    }
                    myDialog.dismiss();
                    // An unchanged name (compared after trimming) reports success without any
                    // request. Without a user id, the rename is applied locally through message 4;
                    // otherwise the server is asked first.
                    if (oldDeviceName.equals(et_device_name.getText().toString().trim())) {
                        MyToaskUtils.showTopToask(mContext, getString(R.string.rename_success));
                        return;
                    } else if (preferencesUtils.getUserId().isEmpty()) {
                        MyHandlerUtils.handSendStringMsg(myHandler, 4, et_device_name.getText().toString());
                    } else {
                        doReNameDevice(mContext, devId, deviceMac, et_device_name.getText().toString());
                    }
                }
            }
        });
        myDialog.show();

        Window window = myDialog.getWindow();
        getWindowManager();
        android.view.WindowManager.LayoutParams p = window.getAttributes();
        // Example: on a screen 2000 pixels tall and 1000 wide, the dialog becomes 640 tall and 800
        // wide. The int cast drops any fraction.
        p.height = (int) (PhoneUtils.getScreenHeight(context) * 0.32);
        p.width = (int) (PhoneUtils.getScreenWidth(context) * 0.8);
        window.setAttributes(p);
    }


    /**
     * Shows a loading dialog only when message is non-empty, then passes the MAC and the from tag
     * to BluetoothMonitorService. The dialog is closed by message 1, which the receiver posts on
     * connect-success, connect-fail and disconnect broadcasts.
     */
    public void startServiceConnectDevice(Context context, String deviceName, String deviceMac, String from, String message) {
        if (message != null && !message.isEmpty()) {
            loadingDialog = MySomeDialog.createLoadingDialog(context, message, true, false);
            loadingDialog.show();
        }
        Intent intent = new Intent(context, BluetoothMonitorService.class);
        // The from values sent in this class are deviceListConnect, deviceListDisConnect and
        // scanCodeConnect.
        intent.putExtra("from", from);
        intent.putExtra("deviceMac", deviceMac);
        ServiceUtil.startService(this, intent);
    }

    /**
     * 更改activity的透明度，底部的菜单被触发时的透明度
     *
     * @param alpha
     */
    public void backgroundAlpha(float alpha) {
        // An alpha below 1.0 together with FLAG_DIM_BEHIND makes the whole activity window look
        // dimmed while the bottom menu is up; passing 1.0 restores it.
        this.alpha = alpha;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;//使背景变暗
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);// dim behind
    }

    /**
     * Registered in onCreate and paired with unregisterReceiver in onDestroy. All four actions
     * close the loading dialog, and all except connect failure also refresh the list.
     */
    private void registerReceiver() {
        deviceListBroadcastReceiver = new MyDeviceListBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dalvonor.healthy.ConnectSuccessBroadcast");//连接接收广播
        intentFilter.addAction("com.dalvonor.healthy.ConnectFailBroadcast");//连接接收广播
        intentFilter.addAction("com.dalvonor.healthy.DisConnectDeviceBroadcast");//断开接收广播
        intentFilter.addAction("com.dalvonor.healthy.InsertDeviceDbBroadcast");//更新数据库广播
        registerReceiver(deviceListBroadcastReceiver, intentFilter);
    }

    /**
     * Stores the tapped row's id, name and MAC in the activity fields, then opens the device menu.
     * If Bluetooth is off, it first asks the system to enable it with request code 10, and
     * onActivityResult opens the menu afterwards.
     */
    class DeviceListViewItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            devId = list.get(position).getDevId();
            deviceName = list.get(position).getDeviceName();
            deviceMac = list.get(position).getDeviceMac();
            if (!BleManager.getInstance().isBlueEnable()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                //弹出对话框提示用户是否打开蓝牙
                startActivityForResult(enableBtIntent, 10);
            } else {
                showMenuPopwindow(mContext, listview_bluetooth_devices, deviceName, deviceMac, devId);
            }
        }
    }

    /**
     * Restores full window alpha after the device menu closes by posting HandChangeBackgroudAlpha
     * with 1.0f from a short-lived thread. MyHandler then applies it on its own thread.
     */
    class PopupWindownDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MyHandlerUtils.handSendObjectMsg(myHandler, HandChangeBackgroudAlpha, 1.0f);
                }
            }).start();
        }
    }

    /**
     * Bound to the thread that constructed it, which is the main thread because onCreate creates
     * it. All dialog, view and database updates triggered by callbacks or broadcasts funnel
     * through here.
     */
    @SuppressLint("HandlerLeak")
    class MyHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://取消对话框
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                case 2://获取到设备列表json
                    // Message 1 is queued rather than run inline, so the dialog closes after this
                    // case returns. Parsing and the table rewrite happen synchronously, and the
                    // refresh is queued behind the dismiss.
                    MyHandlerUtils.handSendStringMsg(myHandler, 1, "");
                    analyzeJsonArray(mContext, msg.obj.toString());/*解析json*/
                    MyHandlerUtils.handSendStringMsg(myHandler, HandFreshListView, "");
                    break;
                case 3://请求出错
                    MyHandlerUtils.handSendStringMsg(myHandler, 1, "");
                    MyToaskUtils.showCenterToask(mContext, msg.obj.toString());
                    break;
                case 4://重命名成功
                    MyHandlerUtils.handSendStringMsg(myHandler, 1, "");
                    MyToaskUtils.showTopToask(mContext, getString(R.string.rename_success));
                    // The MAC comes from the deviceMac field of the last tapped row; only the new
                    // name travels in msg.obj.
                    BluetoothDevicesDao.updateDeviceNameByMac(mContext, deviceMac, msg.obj.toString());
                    freshListView();
                    BroadcastUtil.sendBrocastPutValue(mContext,
                            "com.dalvonor.healthy.RenameConnectDeviceSuccessBroadcast",
                            "newDeviceName", msg.obj.toString(), "deviceMacTag", deviceMac);
                    break;
                case HandFreshListView://刷新列表
                    freshListView();
                    break;
                case HandDeleteDeviceList:
                    MyHandlerUtils.handSendStringMsg(myHandler, 1, "");
                    // Relies on the deviceName and deviceMac fields set by the last row tap. The
                    // broadcast carries both, tagged as deviceName and deviceMacTag.
                    BluetoothUtils.disConnectDeviceByMac(deviceMac);
                    BluetoothDevicesDao.deleteDeviceByMac(mContext, deviceMac);
                    BroadcastUtil.sendBrocastPutValue(mContext,
                            "com.dalvonor.healthy.DeleteDeviceSuccessBroadcast",
                            "deviceName", deviceName, "deviceMacTag", deviceMac);
                    MyToaskUtils.showCenterToask(mContext, deviceName + getString(R.string.deleted_from_list));
                    freshListView();
                    break;
                case HandChangeBackgroudAlpha:
                    // msg.obj must be a Float. HandChangeBackgroudAlpha is only sent with 1.0f, by
                    // PopupWindownDismissListener.
                    backgroundAlpha((Float) msg.obj);
                    break;
                default:
                    break;

            }
        }

    }

    /**
     * Turns service broadcasts into handler messages, so the receiver itself does no UI work.
     */
    private class MyDeviceListBroadcastReceiver extends BroadcastReceiver {

        public MyDeviceListBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.dalvonor.healthy.ConnectSuccessBroadcast")) {/*连接成功，取消对话框*/
                MyHandlerUtils.handSendStringMsg(myHandler, 1, "");
                //刷新列表
                MyHandlerUtils.handSendStringMsg(myHandler, HandFreshListView, "");
            } else if (action.equals("com.dalvonor.healthy.InsertDeviceDbBroadcast")) {/*插入数据库完成后的广播，取消对话框，刷新列表*/
                MyHandlerUtils.handSendStringMsg(myHandler, 1, "");
                MyHandlerUtils.handSendStringMsg(myHandler, HandFreshListView, "");
            } else if (action.equals("com.dalvonor.healthy.DisConnectDeviceBroadcast")) {/*断开成功，取消对话框，刷新列表*/
                MyHandlerUtils.handSendStringMsg(myHandler, 1, "");
                //刷新列表
                MyHandlerUtils.handSendStringMsg(myHandler, HandFreshListView, "");
            } else if (action.equals("com.dalvonor.healthy.ConnectFailBroadcast")) {/*连接失败，取消对话框*/
                // A connect failure only closes the dialog and leaves the list unchanged.
                MyHandlerUtils.handSendStringMsg(myHandler, 1, "");
            }


        }
    }

    /**
     * 注销广播
     */
    @Override
    public void onDestroy() {
        // Re-enables auto-reconnect and unregisters the receiver before the superclass teardown.
        // Skipping the unregister would leak the receiver registered in onCreate.
        BluetoothUtils.setIsCanAutoReConnect(true);//设置可以自动重连
        unregisterReceiver(deviceListBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both search request codes reload the list the same way, whatever the result code.
        if (requestCode == GoToSearchRequestCode || requestCode == GoToSearchRequestCode2) {
            getDeviceDataes();
        } else if (requestCode == GoToCameraScanRequestCode) {/*摄像头返回*/
            if (resultCode == Activity.RESULT_OK) {/*扫描二维码的返回*/
                String resultCodeString = data.getStringExtra("SCAN_RESULT");
                // A scan result is treated as a MAC only when splitting on colons gives exactly
                // six parts, as with "AA:BB:CC:DD:EE:FF". Anything else shows the equipment-code
                // error.
                if (resultCodeString.split(":").length == 6) {
                    if (BleManager.getInstance().isConnected(resultCodeString)) {
                        MyToaskUtils.showTopToask(mContext, getString(R.string.the_current_device_is_connected));
                        return;
                    } else {
                        try {
                            // All current connections are dropped and the thread pauses 150 ms.
                            // Then the service is asked to connect the scanned MAC with the from
                            // tag "scanCodeConnect".
                            BleManager.getInstance().disconnectAllDevice();
                            Thread.sleep(150);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        loadingDialog = MySomeDialog.createLoadingDialog(mContext, getString(R.string.please_wait_connecting), true, false);
                        loadingDialog.show();
                        Intent intent = new Intent(mContext, BluetoothMonitorService.class);
                        intent.putExtra("from", "scanCodeConnect");
                        intent.putExtra("deviceMac", resultCodeString);
                        ServiceUtil.startService(this, intent);//开启服务
                    }
                } else {
                    MyToaskUtils.showCenterToask(mContext, getString(R.string.equipment_code_error));
                }
            }
        } else if (requestCode == 10) {/*蓝牙被开启之后的回调*/
            // Any result other than a cancel reopens the device menu for the device stored on the
            // earlier row tap.
            if (resultCode != Activity.RESULT_CANCELED) {//RESULT_OK = -1 和 RESULT_CANCELED = 0
                showMenuPopwindow(mContext, listview_bluetooth_devices, deviceName, deviceMac, devId);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


}
