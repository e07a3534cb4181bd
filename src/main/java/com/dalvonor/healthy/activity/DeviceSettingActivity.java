/*
 * Lets the user edit temperature alert settings for connected Bluetooth devices, then pushes them
 * to a server and to the devices. Settings start from the values cached in SharedPreferencesUtils.
 * The server copy replaces them once selSettingApp's reply reaches MyHandler. The user then edits
 * them in memory through toggle icons, a unit radio group and a ruler dialog. Pressing OK posts
 * the working set to the server, and only an "UpdateSuccess" reply writes it back to preferences
 * and runs setDevice, which sends a unit command to each known connected device and broadcasts the
 * new unit; a broadcast receiver keeps the connected-device list current meanwhile.
 */
package com.dalvonor.healthy.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.dalvonor.healthy.R;
import com.dalvonor.healthy.blebluetooth.BluetoothUtils;
import com.dalvonor.healthy.blebluetooth.MyBluetoothDevice;
import com.dalvonor.healthy.db.BluetoothDevicesDao;
import com.dalvonor.healthy.entity.AppSetting;
import com.dalvonor.healthy.https.GeneralHttpCallBack;
import com.dalvonor.healthy.https.GeneralHttpConnector;
import com.dalvonor.healthy.utils.BroadcastUtil;
import com.dalvonor.healthy.utils.MyHandlerUtils;
import com.dalvonor.healthy.utils.MyTextUtils;
import com.dalvonor.healthy.utils.MyToaskUtils;
import com.dalvonor.healthy.utils.SharedPreferencesUtils;
import com.dalvonor.healthy.utils.SomeUtil;
import com.dalvonor.healthy.utils.VibratorUtils;
import com.zkk.view.rulerview.RulerView;

import java.text.DecimalFormat;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

//设备设置界面
public class DeviceSettingActivity extends AppCompatActivity implements View.OnClickListener {

    private Context mContext;
    private ImageView iv_back;                                   //返回按钮
    private ImageView iv_play_warn_voice;                        //预警【播放】提示音
    private ImageView iv_play_finish_voice;                      //结束【播放】提示音
    private ImageView iv_play_warn_vibrate;                      //预警【播放】震动提示
    private ImageView iv_play_finish_vibrate;                    //结束【播放】震动提示
    private Button btn_ok;                                       //确定按钮
    private TextView tv_height_temp;                             //高温报警温度设置框
    private TextView tv_height_temp_unit;                        //高温报警温度单位
    private TextView tv_low_temp;                                //低温报警温度设置框
    private TextView tv_low_temp_unit;                           //低温报警温度单位
    private TextView tv_auto_shutdown_temp;                      //自动关机温度设置框
    private TextView tv_auto_shutdown_temp_unit;                 //自动关机温度单位
    private RadioGroup radiogroup_temp_model;                    //温度单位
    private RelativeLayout relayout_height_temp;                 //高温报警温度布局
    private RelativeLayout relayout_low_temp;                    //低温报警温度布局
    private RelativeLayout relayout_play_warn_voice;             //预警【播放】提示音布局
    private RelativeLayout relayout_play_finish_voice;           //结束【播放】提示音布局
    private RelativeLayout relayout_auto_shutdown;               //自动关机温度布局
    private RelativeLayout relayout_play_warn_vibrate;           //预警【播放】震动提示布局
    private RelativeLayout relayout_play_finish_vibrate;         //结束【播放】震动提示布局

    /**
     * Assigned by registerReceiver() in onCreate and unregistered in onDestroy, so it must hold
     * the same instance between those two calls.
     */
    private MyBroadcastReceiver receiver;
    private SharedPreferencesUtils preferencesUtils;
    /**
     * Created on the main thread in onCreate, so handleMessage runs there and may touch views even
     * when the HTTP callbacks that post to it run on another thread.
     */
    private MyHandler myHandler;
    /**
     * The working copy of the settings. Toggle fields hold "1" for on, and any other value means
     * off. setTempmode is "℃" for Celsius, and anything else is treated as Fahrenheit. btn_ok
     * sends these fields, not the text views, so every edit path must copy its value back into
     * them.
     */
    private String setTempmode;                                  //设备设置的温度单位
    private String setId;                                        //设备设置的id
    private String setHighTempAlarm;                             //设备设置的高温报警温度
    private String setLowTempAlarm;                              //设备设置的低温报警温度
    private String setAutoShutLowest;                            //设备设置的自动关机温度
    private String setAlarmPromptTone;                           //设备设置的预警提示音
    private String setAlarmVibrationPrompt;                      //设备设置的预警震动提示
    private String setEndPromptTone;                             //设备设置的结束提示音
    private String setEndVibrationPrompt;                        //设备设置的结束震动提示
    /**
     * Filled at the end of onCreate and replaced by MyBroadcastReceiver on connect, connect-fail
     * and disconnect broadcasts; setDevice iterates over it.
     */
    private List<BleDevice> connectDeviceList;                   //已连接的蓝牙设备

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_setting_layout);
        mContext = DeviceSettingActivity.this;
        myHandler = new MyHandler();
        getSupportActionBar().hide();
        preferencesUtils = new SharedPreferencesUtils(mContext);
        // Cached values are loaded before initView, so freshView has something to show before the
        // server answers.
        setId = preferencesUtils.getDeviceSettingId();
        setTempmode = preferencesUtils.getTemperatureUnit();
        setHighTempAlarm = preferencesUtils.getHeightWarnTemp();
        setLowTempAlarm = preferencesUtils.getLowWarnTemp();
        setAutoShutLowest = preferencesUtils.getAutoShutdownTemp();
        setAlarmPromptTone = preferencesUtils.getAlarmPromptTone();
        setAlarmVibrationPrompt = preferencesUtils.getAlarmVibrationPrompt();
        setEndPromptTone = preferencesUtils.getEndPromptTone();
        setEndVibrationPrompt = preferencesUtils.getEndVibrationPrompt();
        // Registered before the request below, so connection changes that happen while the screen
        // is open refresh connectDeviceList.
        registerReceiver();

        //获取最新的设备设置
        selSettingApp(mContext,preferencesUtils.getUserId());

        initView();

        connectDeviceList = BleManager.getInstance().getAllConnectedDevice();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Routes both each icon and its surrounding row to onClick, so either tap toggles the same
     * setting. The unit listener is attached before freshView, so a check() there that changes the
     * selection runs that listener.
     */
    public void initView(){
        iv_back = findViewById(R.id.iv_back);
        iv_play_warn_voice = findViewById(R.id.iv_play_warn_voice);
        iv_play_finish_voice = findViewById(R.id.iv_play_finish_voice);
        iv_play_warn_vibrate = findViewById(R.id.iv_play_warn_vibrate);
        iv_play_finish_vibrate = findViewById(R.id.iv_play_finish_vibrate);
        btn_ok = findViewById(R.id.btn_ok);
        radiogroup_temp_model = findViewById(R.id.radiogroup_temp_model);
        relayout_height_temp = findViewById(R.id.relayout_height_temp);
        relayout_low_temp=findViewById(R.id.relayout_low_temp);
        relayout_play_warn_voice= findViewById(R.id.relayout_play_warn_voice);
        relayout_play_finish_voice= findViewById(R.id.relayout_play_finish_voice);
        relayout_auto_shutdown= findViewById(R.id.relayout_auto_shutdown);
        relayout_play_warn_vibrate= findViewById(R.id.relayout_play_warn_vibrate);
        relayout_play_finish_vibrate= findViewById(R.id.relayout_play_finish_vibrate);

        tv_height_temp = findViewById(R.id.tv_height_temp);
        tv_height_temp_unit = findViewById(R.id.tv_height_temp_unit);
        tv_low_temp = findViewById(R.id.tv_low_temp);
        tv_low_temp_unit = findViewById(R.id.tv_low_temp_unit);
        tv_auto_shutdown_temp=findViewById(R.id.tv_auto_shutdown_temp);
        tv_auto_shutdown_temp_unit = findViewById(R.id.tv_auto_shutdown_temp_unit);

        iv_back.setOnClickListener(this);
        iv_play_warn_voice.setOnClickListener(this);
        iv_play_finish_voice.setOnClickListener(this);
        iv_play_warn_vibrate.setOnClickListener(this);
        iv_play_finish_vibrate.setOnClickListener(this);

        btn_ok.setOnClickListener(this);
        relayout_height_temp.setOnClickListener(this);
        relayout_low_temp.setOnClickListener(this);
        relayout_play_warn_voice.setOnClickListener(this);
        relayout_play_finish_voice.setOnClickListener(this);
        relayout_auto_shutdown.setOnClickListener(this);
        relayout_play_warn_vibrate.setOnClickListener(this);
        relayout_play_finish_vibrate.setOnClickListener(this);

        radiogroup_temp_model.setOnCheckedChangeListener(new TempModelRadioGroupCheckedChangeListener());

        //获取历史数据的设备设置
        freshView();
    }

    /**
     * The four toggle pairs and the three ruler rows only change the working fields and the views;
     * nothing is stored or sent until btn_ok.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_ok:
                // A high alarm not above the low one is refused before anything is saved.
                if (Float.parseFloat(tv_height_temp.getText().toString().trim()) <= Float.parseFloat(tv_low_temp.getText().toString().trim())) {
                    // The comparison is numeric: for example, a high of "30.0" and a low of "30"
                    // count as equal and are refused. Both texts must parse as floats, and a toast
                    // plus a 500 ms vibration is the only effect.
                    MyToaskUtils.showTopToask(mContext, getString(R.string.high_temp_must_bigger_low_temp));
                    VibratorUtils.vibrate(mContext, 500);
                    break;
                }
                // Preferences are not touched here; they are written only in MyHandler case 4
                // after the server confirms the update.
                updSettingApp(mContext ,setId,preferencesUtils.getUserId(),setTempmode,setLowTempAlarm,setHighTempAlarm,
                setAlarmPromptTone,setAlarmVibrationPrompt,setEndPromptTone,setEndVibrationPrompt,setAutoShutLowest);
                break;
            case R.id.iv_play_warn_voice:
            case R.id.relayout_play_warn_voice:
                //预警提示音 选择
                if ("1".equals(setAlarmPromptTone)){
                    iv_play_warn_voice.setImageResource(R.mipmap.off);
                    setAlarmPromptTone = "0";
                }else {
                    iv_play_warn_voice.setImageResource(R.mipmap.open);
                    setAlarmPromptTone = "1";
                }
                break;
            case R.id.iv_play_finish_voice:
            case R.id.relayout_play_finish_voice:
                //结束提示音 选择
                if ("1".equals(setEndPromptTone)){
                    iv_play_finish_voice.setImageResource(R.mipmap.off);
                    setEndPromptTone = "0";
                }else {
                    iv_play_finish_voice.setImageResource(R.mipmap.open);
                    setEndPromptTone = "1";
                }
                break;
            case R.id.iv_play_warn_vibrate:
            case R.id.relayout_play_warn_vibrate:
                //预警震动提示 选择
                if ("1".equals(setAlarmVibrationPrompt)){
                    iv_play_warn_vibrate.setImageResource(R.mipmap.off);
                    setAlarmVibrationPrompt = "0";
                }else {
                    iv_play_warn_vibrate.setImageResource(R.mipmap.open);
                    setAlarmVibrationPrompt = "1";
                }
                break;
            case R.id.iv_play_finish_vibrate:
            case R.id.relayout_play_finish_vibrate:
                //结束震动提示 选择
                if ("1".equals(setEndVibrationPrompt)){
                    iv_play_finish_vibrate.setImageResource(R.mipmap.off);
                    setEndVibrationPrompt = "0";
                }else {
                    iv_play_finish_vibrate.setImageResource(R.mipmap.open);
                    setEndVibrationPrompt = "1";
                }
                break;
            case R.id.relayout_height_temp:
                //高温报警温度设置
                if (("℃").equals(setTempmode)){
                    showHeightOrLowOrAutoShutdownDialog(mContext,tv_height_temp,-10,50,0.1f);
                }else {
                    showHeightOrLowOrAutoShutdownDialog(mContext, tv_height_temp, Float.parseFloat(MyTextUtils.centigradeToFahrenheit(-10)), Float.parseFloat(MyTextUtils.centigradeToFahrenheit(50)), 0.1f);
                }
                break;
            case R.id.relayout_low_temp:
                //低温报警温度设置
                if (("℃").equals(setTempmode)){
                    showHeightOrLowOrAutoShutdownDialog(mContext,tv_low_temp,-10,50,0.1f);
                }else {
                    showHeightOrLowOrAutoShutdownDialog(mContext, tv_low_temp, Float.parseFloat(MyTextUtils.centigradeToFahrenheit(-10)), Float.parseFloat(MyTextUtils.centigradeToFahrenheit(50)), 0.1f);
                }
                break;
            case R.id.relayout_auto_shutdown:
                //自动关机温度设置
                if (("℃").equals(setTempmode)){
                    showHeightOrLowOrAutoShutdownDialog(mContext,tv_auto_shutdown_temp,0,50,1);
                }else {
                    showHeightOrLowOrAutoShutdownDialog(mContext,tv_auto_shutdown_temp,Math.round(Float.parseFloat(MyTextUtils.centigradeToFahrenheit(0))),Math.round(Float.parseFloat(MyTextUtils.centigradeToFahrenheit(50))),1);
                }
                break;
        }
    }

    /**
     * Receives results posted from the HTTP callbacks: what 2 carries the settings JSON from
     * selSettingApp, and what 4 carries the update result from updSettingApp.
     */
    class MyHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result;
            switch (msg.what){
                case 1:
                    break;
                case 2:
                    //分析设备设置的json数据
                    analyzeJson(msg.obj.toString());
                    //刷新控件
                    freshView();
                    break;
                case 4:
                    // Only the exact text "UpdateSuccess", ignoring surrounding whitespace, counts
                    // as success; any other reply leaves preferences and devices unchanged.
                    result = msg.obj.toString();
                    if ("UpdateSuccess".equals(result.trim())) {
                        preferencesUtils.setTemperatureUnit(setTempmode);
                        preferencesUtils.setHeightWarnTemp(setHighTempAlarm);
                        preferencesUtils.setLowWarnTemp(setLowTempAlarm);
                        preferencesUtils.setAlarmPromptTone(setAlarmPromptTone);
                        preferencesUtils.setAlarmVibrationPrompt(setAlarmVibrationPrompt);
                        preferencesUtils.setEndPromptTone(setEndPromptTone);
                        preferencesUtils.setEndVibrationPrompt(setEndVibrationPrompt);
                        preferencesUtils.setAutoShutdownTemp(setAutoShutLowest);
                        // Devices are told the unit only after the server has stored it, and
                        // setDevice then stores the alarm values again from the text views.
                        setDevice(mContext,connectDeviceList,setTempmode);
                    }
                    break;
            }
        }
    }

    //从服务器获取用户的设备设置
    private void selSettingApp(Context context, String userID){
        // A null or empty user id sends nothing, leaving the cached settings on screen.
        if (userID!=null&&!userID.isEmpty()){
            GeneralHttpConnector.sendGeneralRequestBody(context,"settingCtrl/selSettingApp.do",
                    new FormBody.Builder()
                    .add("userId",userID)
                    .build(), new GeneralHttpCallBack() {
                @Override
                public void onFaile(int code) {
                    Log.e("main", "onFaile: code=="+code );
                }

                @Override
                public void onSuccess(String message) {
                    try{
                        JSONObject jsonObject = new JSONObject(message);
                        // Only the "result" field is forwarded, as a string, to MyHandler case 2.
                        // A reply without that field lands in the catch and changes nothing.
                        String result = jsonObject.getString("result");
                        MyHandlerUtils.handSendStringMsg(myHandler,2,result);
                    }catch (JSONException e){
                        Log.e("main", "onSuccess:获取设备设置信息出错e=="+e.getMessage() );
                    }
                }

                @Override
                public void onError(String exectionMess) {
                    Log.e("main", "onError: exectionMess=="+exectionMess );
                }

                @Override
                public void onComplete() {

                }
            });
        }

    }

    //更新设备设置
    private void updSettingApp(Context context,String setId, String userId, String settempmode, String setLowestTempAlarm, String setHighestTempAlarm, String setAlarmToneStatus, String setAlarmVibrationStatus, String setEndToneStatus, String setEndVibrationStatus,String setAutoShutLowestAlarm){
        // Posts all nine settings plus the user id as form fields, and sends nothing without a
        // user id. Low is declared before high, and btn_ok passes setLowTempAlarm and then
        // setHighTempAlarm to match that order.
        if (userId!=null&&!userId.isEmpty()){
            GeneralHttpConnector.sendGeneralRequestBody(context, "settingCtrl/updSettingApp.do"
                    , new FormBody.Builder()
                    .add("setId",setId)
                    .add("userId", userId)
                    .add("setLowTempAlarm",setLowestTempAlarm)
                    .add("setHighTempAlarm", setHighestTempAlarm)
                    .add("setAutoShutLowest",setAutoShutLowestAlarm)
                    .add("setAlarmPromptTone",setAlarmToneStatus)
                    .add("setAlarmVibrationPrompt",setAlarmVibrationStatus)
                    .add("setEndPromptTone",setEndToneStatus)
                    .add("setEndVibrationPrompt",setEndVibrationStatus)
                    .add("setTempmode",settempmode)
                    .build(), new GeneralHttpCallBack() {
                @Override
                public void onFaile(int code) {
                    Log.e("main", "onFaile: code=="+code );
                }

                @Override
                public void onSuccess(String message) {
                    try {
                        JSONObject jsonObject =new JSONObject(message);
                        // A successful parse hands the result text to MyHandler case 4, where the
                        // update is committed locally.
                        String result = jsonObject.getString("result");
                        MyHandlerUtils.handSendStringMsg(myHandler,4,result);
                    }catch (JSONException e){
                        e.printStackTrace();
                        MyHandlerUtils.handSendStringMsg(myHandler,3,"获取温度信息出错"+e.getMessage());
                    }
                }

                @Override
                public void onError(String exectionMess) {
                    Log.e("main", "onError: exectionMess=="+exectionMess );
                }

                @Override
                public void onComplete() {

                }
            });
        }

    }

    //发送指令给设备，温度单位切换
    public void setDevice(Context context, List<BleDevice> bleDevices, String setTempmode) {
        // Runs from MyHandler case 4 on the main thread and repeats the high-above-low check on
        // the current texts. If that check fails it returns before any device command, broadcast
        // or label change, although case 4 has already saved the fields to preferences.
        if (Float.parseFloat(tv_height_temp.getText().toString().trim()) <= Float.parseFloat(tv_low_temp.getText().toString().trim())) {
            MyToaskUtils.showTopToask(context, this.getString(R.string.high_temp_must_bigger_low_temp));
            VibratorUtils.vibrate(mContext, 500);
            return;
        }
        preferencesUtils.setAutoShutdownTemp(tv_auto_shutdown_temp.getText().toString().trim());
        // With no connected devices, the receive flag is left as it was, but the alarm values,
        // unit and broadcast below are still stored and sent.
        if (bleDevices.size() > 0) {
            for (BleDevice device : bleDevices) {
                // A connected device with no BluetoothDevicesDao record is skipped, since its
                // service and write UUIDs come only from that record.
                MyBluetoothDevice myDevice = BluetoothDevicesDao.findDeviceByDeviceMac(mContext,device.getMac());
                if (myDevice!=null){
                    // Only "℃" selects the first command; every other unit value sends the second.
                    if (setTempmode.equals("℃")) {
                        Log.e("devtest","@@@serviceUUID = "+myDevice.getServiceUUID()+"---writeUUID = "+myDevice.getWriteUUID());
                        BluetoothUtils.writeDeciveOrder(mContext,device, myDevice.getServiceUUID(), myDevice.getWriteUUID(), MyTextUtils.hexToBytes("A204AA50")); // 摄氏度
                    } else {
                        BluetoothUtils.writeDeciveOrder(mContext,device, myDevice.getServiceUUID(), myDevice.getWriteUUID(), MyTextUtils.hexToBytes("A204BB71"));  // 华氏度
                    }
                    try {
                        Log.i("main", "setDevice: 写命令---"+device.getMac());
                        // Pauses the calling thread for 150 ms after each write before moving on,
                        // so three known devices add about 450 ms. An exception here is swallowed
                        // and the loop continues.
                        Thread.sleep(150);
                    } catch (Exception ex) {
                    }
                }

            }
            //开启温度切换后，不接收数据
            preferencesUtils.setIsReceiveAfterSetUnit(false);

        }
        // Stores the displayed texts as they are, without trimming.
        preferencesUtils.setHeightWarnTemp(tv_height_temp.getText().toString());
        preferencesUtils.setLowWarnTemp(tv_low_temp.getText().toString());

        // 发送广播，通知更新数据
        if (setTempmode.equals("℃")) {
            BroadcastUtil.sendBrocast(context, "com.dalvonor.healthy.SetDeviceCentigradeSuccessBroadcast");
        } else {
            BroadcastUtil.sendBrocast(context, "com.dalvonor.healthy.SetDeviceFahrenheitSuccessBroadcast");
        }

        preferencesUtils.setTemperatureUnit(setTempmode);
        // The labels are read back from the unit just stored, so they show what preferences now
        // hold.
        tv_height_temp_unit.setText(preferencesUtils.getTemperatureUnit());
        tv_low_temp_unit.setText(preferencesUtils.getTemperatureUnit());
        MyToaskUtils.showTopToask(context, getString(R.string.set_up_success));
    }

    /**
     * The name overloads Context.registerReceiver; the two-argument call inside resolves to the
     * platform method, not back to this one. The filter lists the three connection actions that
     * MyBroadcastReceiver checks for.
     */
    private void registerReceiver() {
        // 创建广播接收器对象
        receiver = new MyBroadcastReceiver();
        // 创建意图过滤器对象
        IntentFilter filter = new IntentFilter();
        // 指定广播接收器对象要过滤的动作
        filter.addAction("com.dalvonor.healthy.ConnectFailBroadcast");
        filter.addAction("com.dalvonor.healthy.ConnectSuccessBroadcast");
        filter.addAction("com.dalvonor.healthy.DisConnectDeviceBroadcast");
        // 注册广播接收器
        registerReceiver(receiver, filter);
    }

    //分析设备设置的json
    private void analyzeJson(String json){
        // Maps the result JSON onto AppSetting through SomeUtil.getObj, copies each value into the
        // working fields and caches them in preferences, so the server copy becomes the new local
        // default. Any exception is only logged. If it happens before the first assignment, the
        // fields keep their cached values, and MyHandler still calls freshView.
        try {
            AppSetting setting = SomeUtil.getObj(json,AppSetting.class);
            setId = setting.getSetId();
            setTempmode = setting.getSetTempmode();
            setHighTempAlarm = setting.getSetHighTempAlarm();
            setLowTempAlarm = setting.getSetLowTempAlarm();
            setAlarmPromptTone = setting.getSetAlarmPromptTone();
            setAlarmVibrationPrompt = setting.getSetAlarmVibrationPrompt();
            setEndPromptTone = setting.getSetEndPromptTone();
            setEndVibrationPrompt = setting.getSetEndVibrationPrompt();
            setAutoShutLowest = setting.getSetAutoShutLowest();

            // Preferences take the server values at once, before the user presses OK.
            preferencesUtils.setTemperatureUnit(setTempmode);
            preferencesUtils.setHeightWarnTemp(setHighTempAlarm);
            preferencesUtils.setLowWarnTemp(setLowTempAlarm);
            preferencesUtils.setAlarmPromptTone(setAlarmPromptTone);
            preferencesUtils.setAlarmVibrationPrompt(setAlarmVibrationPrompt);
            preferencesUtils.setEndPromptTone(setEndPromptTone);
            preferencesUtils.setEndVibrationPrompt(setEndVibrationPrompt);
            preferencesUtils.setAutoShutdownTemp(setAutoShutLowest);
        }catch (Exception e){
            Log.e("main", "analyzeJson: e=="+e.getMessage() );
        }
    }

    //刷新控件显示
    private void freshView(){
        // Order matters here: the texts and units are set first, so when the unit differs from the
        // current selection, TempModelRadioGroupCheckedChangeListener (run by check() at once)
        // finds them already in that unit and copies back the same values.
        tv_height_temp_unit.setText(setTempmode);
        tv_low_temp_unit.setText(setTempmode);
        tv_height_temp.setText(setHighTempAlarm);
        tv_low_temp.setText(setLowTempAlarm);
        tv_auto_shutdown_temp.setText(setAutoShutLowest);
        tv_auto_shutdown_temp_unit.setText(setTempmode);
        // Any unit other than "℃", including null, selects Fahrenheit.
        if (("℃").equals(setTempmode)){
            radiogroup_temp_model.check(R.id.rbtn_centigrade);
        }else {
            radiogroup_temp_model.check(R.id.rbtn_fahrenheit);
        }
        // A null or unexpected toggle value shows the off icon, which matches onClick treating it
        // as off.
        if ("1".equals(setAlarmPromptTone)) {
            iv_play_warn_voice.setImageResource(R.mipmap.open);
        } else {
            iv_play_warn_voice.setImageResource(R.mipmap.off);
        }
        //预警震动提示
        if ("1".equals(setAlarmVibrationPrompt)) {
            iv_play_warn_vibrate.setImageResource(R.mipmap.open);
        } else {
            iv_play_warn_vibrate.setImageResource(R.mipmap.off);
        }
        //结束提示音
        if ("1".equals(setEndPromptTone)) {
            iv_play_finish_voice.setImageResource(R.mipmap.open);
        } else {
            iv_play_finish_voice.setImageResource(R.mipmap.off);
        }
        //结束震动提示
        if ("1".equals(setEndVibrationPrompt)) {
            iv_play_finish_vibrate.setImageResource(R.mipmap.open);
        } else {
            iv_play_finish_vibrate.setImageResource(R.mipmap.off);
        }
    }

    //温度单位切换监听器
    class TempModelRadioGroupCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

        /**
         * Converts the three displayed temperatures only while the high alarm's unit label still
         * shows the other unit, so a redundant selection leaves the numbers alone. It then sets
         * setTempmode, all three labels and the three fields from the texts.
         */
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId){
                case R.id.rbtn_centigrade://摄氏度
                    //当前报警温度的单位是华氏度时，转换后显示摄氏度
                    if (("℉").equals(tv_height_temp_unit.getText().toString())) {
                        // 华氏度转摄氏度显示
                            tv_height_temp.setText(MyTextUtils.fahrenheitToCentigrade(Double.parseDouble(tv_height_temp.getText().toString())));
                            tv_low_temp.setText(MyTextUtils.fahrenheitToCentigrade(Double.parseDouble(tv_low_temp.getText().toString())));
                            // Auto shutdown stays a whole number: for example, if the converted
                            // text reads 32.8, Math.round gives 33.
                            tv_auto_shutdown_temp.setText(String.valueOf(Math.round(Float.parseFloat(MyTextUtils.fahrenheitToCentigrade(Double.parseDouble(tv_auto_shutdown_temp.getText().toString()))))));

                    }

                    setTempmode = "℃";
                    //更新温度单位
                    tv_height_temp_unit.setText(setTempmode);
                    tv_low_temp_unit.setText(setTempmode);
                    tv_auto_shutdown_temp_unit.setText(setTempmode);

                    // The fields are copied from the texts after conversion, so btn_ok sends
                    // values in the selected unit.
                    setHighTempAlarm = tv_height_temp.getText().toString().trim();
                    setLowTempAlarm = tv_low_temp.getText().toString().trim();
                    setAutoShutLowest = tv_auto_shutdown_temp.getText().toString().trim();
                    break;

                case R.id.rbtn_fahrenheit://华式度
                    //当前报警温度的单位是摄氏度时，转换后显示华氏度
                    if (("℃").equals(tv_height_temp_unit.getText().toString())) {
                        // 摄氏度转华氏度显示
                        tv_height_temp.setText(MyTextUtils.centigradeToFahrenheit(Double.parseDouble(tv_height_temp.getText().toString())));
                        tv_low_temp.setText(MyTextUtils.centigradeToFahrenheit(Double.parseDouble(tv_low_temp.getText().toString())));
                        // Same whole-number rounding as the Celsius branch: for example, a
                        // converted 89.6 becomes 90.
                        tv_auto_shutdown_temp.setText(String.valueOf(Math.round(Float.parseFloat(MyTextUtils.centigradeToFahrenheit(Double.parseDouble(tv_auto_shutdown_temp.getText().toString()))))));
                    }
                    setTempmode = "℉";
                    //更新温度单位
                    tv_height_temp_unit.setText(setTempmode);
                    tv_low_temp_unit.setText(setTempmode);
                    tv_auto_shutdown_temp_unit.setText(setTempmode);

                    setHighTempAlarm = tv_height_temp.getText().toString().trim();
                    setLowTempAlarm = tv_low_temp.getText().toString().trim();
                    setAutoShutLowest = tv_auto_shutdown_temp.getText().toString().trim();
                    break;
            }
        }
    }

    /**
     * Holds no state of its own; its only job is to refresh the activity's connectDeviceList.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {

        public MyBroadcastReceiver() {

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.dalvonor.healthy.ConnectFailBroadcast")
                    || action.equals("com.dalvonor.healthy.DisConnectDeviceBroadcast")
                    || action.equals("com.dalvonor.healthy.ConnectSuccessBroadcast")) {
                // Asks BleManager again rather than reading the intent, so the list reflects every
                // device connected at that moment.
                connectDeviceList = BleManager.getInstance().getAllConnectedDevice();
            }
        }
    }

    /**
     * 弹出尺子对话框，调节高低温警示值或自动关机温度
     * @param context         上下文
     * @param textView        显示设置值的控件
     * @param mMinTemp        最低  温度
     * @param mMaxTemp        最高 温度
     * @param interval        间隔
     */
    public  void showHeightOrLowOrAutoShutdownDialog(final Context context, final TextView textView, float mMinTemp, float mMaxTemp, float interval) {
        // Builds a screen-wide ruler dialog at the bottom of the screen for one of the three
        // temperature texts. Which text was passed, compared by reference, sets the title and the
        // display rounding. The chosen value reaches textView and its field only on OK; cancelling
        // or dismissing leaves both unchanged.
        final Dialog dialog = new Dialog(context,R.style.time_dialog);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = getLayoutInflater().inflate(
                    R.layout.layout_height_or_weight_popupwindow, null);
        //初始化尺子控件
        final RulerView rulerView = view.findViewById(R.id.ruler_height);
        // This explanation row is made visible only for auto shutdown; otherwise it keeps the
        // layout's own visibility.
        RelativeLayout mRlayout = view.findViewById(R.id.relayout_auto_shutdown_explain);
        //显示当前选中的值
        final TextView tv_value = view.findViewById(R.id.tv_value);
        tv_value.setText(textView.getText().toString());
        TextView tv_str1=view.findViewById(R.id.tv_value_str1);
        TextView tv_str2=view.findViewById(R.id.tv_value_str2);

        if (textView == tv_height_temp) {
            tv_str1.setText(R.string.high_temperature);
        } else if(textView == tv_low_temp){
            tv_str1.setText(R.string.low_temperature);
        }else if (textView == tv_auto_shutdown_temp) {
            mRlayout.setVisibility(View.VISIBLE);
            tv_str1.setText(R.string.low_temperature_shutdown_value);
        }
        // The unit label comes from setTempmode, the same value onClick used to pick the ruler
        // bounds.
        tv_str2.setText(setTempmode);
        final TextView cancle = view.findViewById(R.id.tv_btn_cancle);
        final TextView ok = view.findViewById(R.id.tv_btn_ok);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while the dialog is showing, so a second quick tap after dismiss
                // changes nothing.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    //修改内容
                    textView.setText(tv_value.getText().toString());
                    if (textView == tv_height_temp) {
                        setHighTempAlarm = tv_value.getText().toString().trim();
                    } else if (textView == tv_low_temp) {
                        setLowTempAlarm = tv_value.getText().toString().trim();
                    } else if(textView == tv_auto_shutdown_temp){
                        setAutoShutLowest = tv_value.getText().toString().trim();
                    }
                }
            }
        });
            // 监听器
            rulerView.setOnValueChangeListener(new RulerView.OnValueChangeListener() {
                @Override
                public void onValueChange(float value) {
                    // Auto shutdown shows whole numbers by truncating, so 23.9 becomes "23". The
                    // alarms keep one decimal, so 5 becomes "5.0" and 36.54 becomes "36.5".
                    if (textView == tv_auto_shutdown_temp) {
                        tv_value.setText(String.valueOf((int) value));
                    } else {
                        // 保留一位小数显示
                        DecimalFormat decimalFormat = new DecimalFormat("0.0");//小数不足1位时以0补足
                        tv_value.setText(decimalFormat.format(value));
                    }
                }
            });
            // Starts the ruler at the current text, which must parse as a float, using the bounds
            // and step chosen in onClick.
            rulerView.setValue(Float.parseFloat(textView.getText().toString()), mMinTemp, mMaxTemp, interval);
            dialog.setContentView(view);

            Window dialogWindow = dialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display d = m.getDefaultDisplay();// 获取屏幕宽、高度
            DisplayMetrics miniScreenSize = new DisplayMetrics();
            d.getMetrics(miniScreenSize);
            WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
            // Sets the dialog width to the full screen width in pixels, read from the default
            // display's metrics.
            p.width = miniScreenSize.widthPixels;
            dialogWindow.setAttributes(p);

            dialog.show();
    }
}
