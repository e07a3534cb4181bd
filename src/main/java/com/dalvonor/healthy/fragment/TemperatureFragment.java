/*
 * Shows live readings from one BLE thermometer, picked by deviceMacTag, on a dial, a text label
 * and a scrolling line chart, and runs one measurement session for it. MyBroadcastReceiver filters
 * app-wide broadcasts by device MAC and turns them into messages for MyHandler, which makes the
 * view changes on the main thread; timer tasks and HTTP callbacks feed the same handler. While
 * isReceiveData is set, each reading is compensated, stored through TemperatureDao, checked
 * against the alarm thresholds and redrawn. After an unplanned disconnect, a timer keeps
 * extrapolating readings from the last ten values until the device reconnects or 60 seconds pass.
 * The head portrait opens a member grid that binds the device to a family member, both locally and
 * on the server.
 */
package com.dalvonor.healthy.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.clj.fastble.BleManager;
import com.dalvonor.healthy.R;
import com.dalvonor.healthy.Service.UpdateTempEndTimeService;
import com.dalvonor.healthy.Service.UploadTemperatureService;
import com.dalvonor.healthy.activity.AddMemberActivity;
import com.dalvonor.healthy.activity.AddWgyActivity;
import com.dalvonor.healthy.activity.DeviceDetailsActivity;
import com.dalvonor.healthy.activity.DeviceSettingActivity;
import com.dalvonor.healthy.activity.UpdateMemberActivity;
import com.dalvonor.healthy.adapter.AddMemberGridViewAdapter;
import com.dalvonor.healthy.blebluetooth.BluetoothUtils;
import com.dalvonor.healthy.blebluetooth.MyBluetoothDevice;
import com.dalvonor.healthy.db.BluetoothDevicesDao;
import com.dalvonor.healthy.db.FamilyDao;
import com.dalvonor.healthy.db.TemperatureDao;
import com.dalvonor.healthy.db.ValidityTemperatureDao;
import com.dalvonor.healthy.entity.Family;
import com.dalvonor.healthy.entity.Temperature;
import com.dalvonor.healthy.https.GeneralHttpCallBack;
import com.dalvonor.healthy.https.GeneralHttpConnector;
import com.dalvonor.healthy.utils.BroadcastUtil;
import com.dalvonor.healthy.utils.CompensateUtil;
import com.dalvonor.healthy.utils.DoubleUtils;
import com.dalvonor.healthy.utils.MyDateUtils;
import com.dalvonor.healthy.utils.MyDialogUtils;
import com.dalvonor.healthy.utils.MyHandlerUtils;
import com.dalvonor.healthy.utils.MyTextUtils;
import com.dalvonor.healthy.utils.MyToaskUtils;
import com.dalvonor.healthy.utils.NetManagerUtils;
import com.dalvonor.healthy.utils.PhoneUtils;
import com.dalvonor.healthy.utils.ServiceUtil;
import com.dalvonor.healthy.utils.SharedPreferencesUtils;
import com.dalvonor.healthy.utils.SomeUtil;
import com.dalvonor.healthy.utils.SoundUtils;
import com.dalvonor.healthy.utils.VibratorUtils;
import com.dalvonor.healthy.views.BatteryView;
import com.dalvonor.healthy.views.CustomRoundView;
import com.dalvonor.healthy.views.DashboardView;
import com.dalvonor.healthy.views.MarqueeView;
import com.dalvonor.healthy.views.MySomeDialog;
import com.lwz.chart.hellocharts.formatter.SimpleLineChartValueFormatter;
import com.lwz.chart.hellocharts.gesture.ContainerScrollType;
import com.lwz.chart.hellocharts.gesture.ZoomType;
import com.lwz.chart.hellocharts.model.Axis;
import com.lwz.chart.hellocharts.model.AxisValue;
import com.lwz.chart.hellocharts.model.Line;
import com.lwz.chart.hellocharts.model.LineChartData;
import com.lwz.chart.hellocharts.model.PointValue;
import com.lwz.chart.hellocharts.model.ValueShape;
import com.lwz.chart.hellocharts.model.Viewport;
import com.lwz.chart.hellocharts.view.LineChartView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/*温度界面*/

public class TemperatureFragment extends Fragment implements View.OnClickListener {
    /**
     * Log tag for most error logs here; session, page and alarm traces use "tempdebug" instead.
     */
    private static String TAG = "main";

    /**
     * Created in onCreateView on the main thread, so its messages run there. OkHttp callbacks and
     * Timer threads post through it instead of touching views directly.
     */
    private MyHandler myHandler;
    /**
     * Registered on the host activity in onCreateView and unregistered in onDestroy; it stays null
     * until registerReceiver runs.
     */
    private MyBroadcastReceiver receiver;

    private TextView tv_temperature, iv_add_bluetooth, tv_wgy,
            tv_bluetooth_name, tv_bluetootn_state, tv_max_temperature,
            tv_close_mess, tv_low_temperature_alarm, tv_high_temperature_alarm,
            tv_duration, tv_max_temperature_str2, tv_title,
            tv_battery;
    private LinearLayout linelayout_high_temperature_alarm,
            linelayout_low_temperature_alarm;
    private RelativeLayout relayout_samll_head;
    private BatteryView horbatteryView;
    private CustomRoundView iv_head_portrait;
    private DashboardView dashboardView;
    private Context mContext;
    private MyBluetoothDevice myBluetoothDevice;
    private ArrayList<Family> familyList;
    private SharedPreferencesUtils preferencesUtils;
    private View view;

    // 温度弹窗（高温、低温）
    private Dialog heightTempDialog, lowTempDialog;
    // 提醒关机提示框
    private Dialog remindShutdownDialog;
    /**
     * Built on demand by showAddMemberPoppupwindow and kept after dismissal, so onResume and
     * onPause can still change its animation style.
     */
    private PopupWindow mPopupWindow;

    /**
     * 30 000 ms. It sets how long an alarm sound plays before soundHandler stops it, and how long
     * the notice bar stays up before it hides itself.
     */
    private final static int WARNNING_TIME = 30000;
    /**
     * timer is created in onCreateView and cancelled in onDestroy. closeNoticeTimer is cancelled
     * and replaced on every showNoticeLayout call.
     */
    private Timer timer, closeNoticeTimer;

    private MarqueeView tv_mess_info;
    private LinearLayout linelayout_notice;
    /**
     * Most of these start as "", so equals and isEmpty need no null check.
     * valiaityTemperatureValue and lastTempUnit start null; lastTempUnit is first set in onResume
     * and then compared by the unit-change handlers.
     */
    private String deviceMac = "", deviceName = "", serviceUUID = "",
            notifyUUID = "", writeUUID = "", famId = "",
            updateFamResult = "", getFamResult = "", tempCreateTime = "",
            tempUpdateTime = "", devId = "", tempId = "",
            lastTemperatureValue = "", detectionTime = "", lastStableTempValue = "",
            valiaityTemperatureValue, lastTempUnit;

    // 两次相同温度值的个数
    private int valiaitySameCount = 0;
    // 稳定温度的个数
    private int stableTempCount = 0;

    /**
     * isLongClick tells the popup's dismiss listener whether the last grid gesture was a long
     * press. isPlayingVoice blocks further alarm dialogs, sounds and vibrations for 15 minutes
     * after one fires. isShowingNoticeLayout follows the notice bar's visibility.
     */
    private boolean isLongClick = false, isPlayingVoice = false,
            isShowingNoticeLayout = false;
    private Button btn_start_work;
    private SoundUtils soundUtils;
    /**
     * family is the member this device is currently bound to. selectFamily is the popup grid's
     * choice, and it is copied into family only when the popup closes after a plain tap.
     */
    private Family selectFamily, family;

    /**
     * Formats Y-axis labels with one decimal and at least one integer digit, e.g. 36.47 becomes
     * "36.5" and 5 becomes "5.0".
     */
    private DecimalFormat fnum;

    /**
     * Passed to the host activity's startActivityForResult, so the result goes to the activity and
     * not to this fragment's onActivityResult.
     */
    private final int GoToAddMemberRequestCode = 6;
    /**
     * Message codes only need to be unique among themselves. 6 is also GoToAddMemberRequestCode,
     * but request codes and message codes are used on separate paths. The literal codes 2, 3, 4
     * and 999 are handled too.
     */
    private final int HandChangeTemperatureText = 6, HandRotateDashboardView = 7,
            HandConnectDevice = 8, HandDisconnectDevice = 9, HandFreshLineChart = 10,
            HandChangeMaxTemperature = 11, HandChangeDurationTime = 12,
            HandGetBatteryLevel = 13;
    private final int HandAddTempAppSuccess = 14, HandFreshHeadPortrait = 15;
    private final int HandSetDeviceCentigradeSuccessResult = 16,
            HandSetDeviceFahrenheitSuccessResult = 17, HandHeightTempWarnnig = 18,
            HandLowTempWarnnig = 19;
    private final int HandShowNoticeLayout = 20,
            HandHideNoticeLayout = 21,
            HandRenameSuccessConnectDevice = 22,
            HandShowShutdownDialog = 23,
            HandCloseShutdownDialog = 24,
            HandUpdateSelectedFamly = 25,
            HandChangePagerIndex = 26;
    private final int HandDisconnectDelayed = 100;//断开连接延迟操作
    /**
     * Delay before HandDisconnectDelayed is handled. During it the disconnect timer stores one
     * extrapolated reading a second, so a full delay adds about 60 rows to the device's history.
     */
    private final int DISCONNECT_DELAYED = 60000;//断开连接延迟60秒操作

    /**
     * No-argument constructor the framework needs to recreate the fragment; the device and page
     * come only from the Bundle that newInstance fills.
     */
    public TemperatureFragment() {
    }

    /**
     * Packs the MAC, display name and page label into the arguments that onCreate reads back.
     * pageIndex stays a string and is shown as is, e.g. "2" with three stored devices gives a
     * title ending in "(2/3)".
     */
    public static TemperatureFragment newInstance(String deviceMacTag, String deviceName,
                                                  String pageIndex) {
        TemperatureFragment myFragment = new TemperatureFragment();
        Bundle bundle = new Bundle();
        bundle.putString("deviceMacTag", deviceMacTag);
        bundle.putString("deviceNameTag", deviceName);
        bundle.putString("pageIndex", pageIndex);
        myFragment.setArguments(bundle);
        return myFragment;
    }

    /**
     * Points an existing fragment at another device and re-reads every view. It does nothing
     * before onCreateView has inflated the view. devId, myBluetoothDevice and both warning dialogs
     * keep the values from onCreateView.
     */
    public void update(String deviceMacTag, String deviceName) {
        if (view != null) {
            this.deviceMacTag = deviceMacTag;
            this.deviceName = deviceName;
            initView();
        }
    }

    /**
     * pageSize and pageIndex are strings shown verbatim in the title. initView recomputes pageSize
     * from the device table and sets pageIndex to "0" when the table is empty.
     */
    private String deviceMacTag = "", pageSize = "1", pageIndex = "1";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // toString is called on both values, so the MAC and name stored by newInstance must be
            // non-null. pageIndex falls back to "1" if absent.
            deviceMacTag = getArguments().get("deviceMacTag").toString();
            deviceName = getArguments().get("deviceNameTag").toString();
            pageIndex = getArguments().getString("pageIndex", "1");
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The inflated view is cached in a field, so this setup runs once per fragment instance.
        // When a pager destroys and recreates the view, later calls only reattach it.
        if (view == null) {
            Log.e("tempdebug", "TemperatureFragment--->");
            // One CompensateUtil serves every reading of this fragment. startWork and disconnect
            // reset it through setFirstTime with -1 or -2.
            compensateUtil = new CompensateUtil();
            view = inflater.inflate(R.layout.layout_fragment_temperature, container, false);
            // The host activity doubles as the context. askAddFirstFamilyDialog later casts it
            // back to Activity for its window manager.
            mContext = getActivity();
            myHandler = new MyHandler();
            timer = new Timer();
            closeNoticeTimer = new Timer();
            changePlayTimer = new Timer();
            preferencesUtils = new SharedPreferencesUtils(getActivity());
            soundUtils = new SoundUtils(mContext);
            fnum = new DecimalFormat("##0.0");
            // getTagDevice fills myBluetoothDevice and devId from the device table, so it must run
            // before this check. Readings left from an earlier run for this device are then
            // deleted, and the chart starts empty.
            getTagDevice();
            if (myBluetoothDevice != null) {
                TemperatureDao.deleteTemepDatasByDevId(getActivity(), devId);
            }
            // initView needs mContext and preferencesUtils, which are set just above.
            // registerReceiver comes after it, so the views exist by the time any broadcast is
            // handled.
            initView();
            registerReceiver();
            temperatureList = new ArrayList<>();
            // Draws the empty chart. An empty list is not longer than canSeePointNumber, so the
            // first viewport spans 0 to 30.
            initLineChart(temperatureList);
            initEvent();

            // A logged-in user with no user name gets the dialog from
            // MySomeDialog.showFinishInfoDialog.
            if (!preferencesUtils.getUserId().isEmpty() &&
                    preferencesUtils.getUserName().isEmpty()) {
                MySomeDialog.showFinishInfoDialog(getActivity());
            }
            // Both warning dialogs are built up front with a "name-MAC" caption and soundHandler,
            // so a warning only has to show one. Each is rebuilt only if its field is null.
            heightTempDialog = MyDialogUtils.showWarnHeightTempDialog(mContext,
                    deviceName + "-" + deviceMacTag, soundHandler);
            lowTempDialog = MyDialogUtils.showWarnLowTempDialog(mContext,
                    deviceName + "-" + deviceMacTag, soundHandler);
        }
        // A pager may still hold the cached view under its old parent. A view can have only one
        // parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    /**
     * Binds views and click listeners and fills them from stored settings and the current BLE
     * state. update can call it again, because it only reassigns references, listeners and texts.
     */
    public void initView() {
        iv_head_portrait = view.findViewById(R.id.iv_head_portrait);
        iv_add_bluetooth = view.findViewById(R.id.iv_add_bluetooth);
        btn_start_work = view.findViewById(R.id.btn_start_work);
        tv_wgy = view.findViewById(R.id.tv_wgy);
        tv_temperature = view.findViewById(R.id.tv_temperature);
        tv_bluetooth_name = view.findViewById(R.id.tv_bluetooth_name);
        tv_bluetootn_state = view.findViewById(R.id.tv_bluetootn_state);
        tv_max_temperature = view.findViewById(R.id.tv_max_temperature);

        tv_duration = view.findViewById(R.id.tv_duration);
        tv_max_temperature_str2 = view.findViewById(R.id.tv_max_temperature_str2);
        tv_mess_info = view.findViewById(R.id.tv_mess_info);
        tv_close_mess = view.findViewById(R.id.tv_close_mess);
        tv_title = view.findViewById(R.id.tv_title);

        // pageSize is the number of stored devices. With none, both parts of the title become "0",
        // e.g. "(0/0)".
        ArrayList<MyBluetoothDevice> devices = BluetoothDevicesDao.getAllDevices(mContext);
        pageSize = String.valueOf(devices.size());
        if (devices.size() == 0) {
            pageIndex = "0";
        }
        tv_title.setText(getString(R.string.temperature) +
                "(" + pageIndex + "/" + pageSize + ")");


        // The label shows the MAC, not the name, whenever a name is known. With no name it shows
        // the unconnected text.
        if (deviceName != null && !deviceName.isEmpty()) {
            tv_bluetooth_name.setText(deviceMacTag);
        } else {
            tv_bluetooth_name.setText(getString(R.string.unconnected));
        }
        // Online state is read from BleManager once, here; later changes arrive through
        // HandConnectDevice and HandDisconnectDevice. startWork compares this label's text to
        // decide whether a device is connected.
        if (BleManager.getInstance().isConnected(deviceMacTag)) {
            tv_bluetootn_state.setText(getString(R.string.online));
            tv_bluetootn_state.setTextColor(ContextCompat.getColor(mContext, R.color.sky_blue));
        } else {
            tv_bluetootn_state.setText(getString(R.string.offline));
            tv_bluetootn_state.setTextColor(ContextCompat.getColor(mContext, R.color.red));
        }


        tv_battery = view.findViewById(R.id.tv_battery);
        horbatteryView = view.findViewById(R.id.horbatteryView);
        relayout_samll_head = view.findViewById(R.id.relayout_samll_head);
        linelayout_notice = view.findViewById(R.id.linelayout_notice);
        tv_low_temperature_alarm = view.findViewById(R.id.tv_low_temperature_alarm);
        tv_high_temperature_alarm = view.findViewById(R.id.tv_high_temperature_alarm);
        linelayout_low_temperature_alarm = view.findViewById(R.id.linelayout_low_temperature_alarm);
        linelayout_high_temperature_alarm = view.findViewById(R.id.linelayout_high_temperature_alarm);

        linelayout_low_temperature_alarm.setOnClickListener(this);
        linelayout_high_temperature_alarm.setOnClickListener(this);
        iv_head_portrait.setOnClickListener(this);
        iv_add_bluetooth.setOnClickListener(this);
        btn_start_work.setOnClickListener(this);
        tv_wgy.setOnClickListener(this);
        tv_close_mess.setOnClickListener(this);
        tv_duration.setOnClickListener(this);
        relayout_samll_head.setOnClickListener(this);

        // The start and stop images come in a Chinese and a non-Chinese version. Every place in
        // this class that toggles the button repeats this language check.
        if (PhoneUtils.isChineseSystem(mContext)) {
            btn_start_work.setBackgroundResource(R.mipmap.btn_stat);
        } else {
            btn_start_work.setBackgroundResource(R.mipmap.btn_stat_e);
        }
        // The reading label ends in a one-character unit suffix on every path that sets it.
        // freshdViewAfterSetTempUnit and the unit-change handlers strip that last character before
        // parsing.
        if ("℃".equals(preferencesUtils.getTemperatureUnit())) {
            tv_temperature.setText("0.0℃");
        } else {
            tv_temperature.setText("0.0℉");
        }
        tv_max_temperature_str2.setText(preferencesUtils.getTemperatureUnit());

        dashboardView = view.findViewById(R.id.dashboardView);
        // The dial gets this page's MAC. The chart is only looked up here; initLineChart fills and
        // sizes it.
        dashboardView.setDeviceMacTag(deviceMacTag);
        chart = view.findViewById(R.id.chart);
    }

    /**
     * Looks up the stored device for deviceMacTag. An empty tag or an unknown MAC leaves
     * myBluetoothDevice and devId unchanged.
     */
    public void getTagDevice() {
        if (!deviceMacTag.isEmpty()) {
            myBluetoothDevice = BluetoothDevicesDao.findDeviceByDeviceMac(mContext, deviceMacTag);
            if (myBluetoothDevice != null) {
                devId = myBluetoothDevice.getDevId();
            }
        }
    }

    /**
     * Resolves the bound member in order: first the family id stored on the device row, then the
     * member flagged as checked. famId is taken from the result and keys every reading that
     * refreshUi stores, and the portrait is loaded from the member's icon.
     */
    public void updateHeadPortraitImage() {
        try {
            // A device missing from the table (the empty page) leaves family at its previous value.
            MyBluetoothDevice bound = BluetoothDevicesDao.findDeviceByDeviceMac(mContext, deviceMacTag);
            if (bound != null) {
                family = FamilyDao.findFamilyById(mContext, bound.getBindFamId());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "updateHeadPortraitImage: 查family出错--" + e.getMessage());
        }
        // Falls back to the checked member and records it as this device's binding through
        // updateDeviceBindFamId. If no member exists at all, family and famId keep their earlier
        // values.
        if (family == null) {
            family = FamilyDao.findIsCheckFamily(mContext);
            if (family != null) {
                BluetoothDevicesDao.updateDeviceBindFamId(mContext, deviceMacTag, family.getFamId());
            }
        }
        if (family != null) {
            famId = family.getFamId();
        }
        // The icon path is appended to GeneralHttpConnector.baseURL. With no member or an empty
        // path, the default portrait resource is shown. getFamIcon must not return null, since
        // isEmpty is called on it.
        if (family != null && !family.getFamIcon().isEmpty()) {
            Glide.with(mContext)
                    .load(GeneralHttpConnector.baseURL + family.getFamIcon())
                    .placeholder(R.mipmap.loadimg)
                    .dontAnimate()
                    .into(iv_head_portrait);
        } else {
            Glide.with(mContext).load(R.mipmap.touxiang).into(iv_head_portrait);
        }
    }

    /**
     * Refreshes what other screens may have changed while this one was hidden: the bound member,
     * the alarm thresholds with the current unit, and the grid contact. lastTempUnit is captured
     * here, and the unit-change handlers compare against it to decide whether to convert.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateHeadPortraitImage();
        if (mPopupWindow != null) {
            // Puts back the animation style that onPause set to 0. It runs 200 ms after resume and
            // applies whether or not the popup is showing.
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPopupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
                    mPopupWindow.update();
                }
            }, 200);
        }
        lastTempUnit = preferencesUtils.getTemperatureUnit();
        tv_low_temperature_alarm.setText(preferencesUtils.getLowWarnTemp() + preferencesUtils.getTemperatureUnit());
        tv_high_temperature_alarm.setText(preferencesUtils.getHeightWarnTemp() + preferencesUtils.getTemperatureUnit());

        String gridPhone = preferencesUtils.getGridPhone();
        if (TextUtils.isEmpty(gridPhone)) {
            tv_wgy.setText(R.string.add_wgy);
        } else {
            tv_wgy.setText(gridPhone);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPopupWindow != null) {
            if (mPopupWindow.isShowing()) {
                mPopupWindow.setAnimationStyle(0);
                mPopupWindow.update();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Closes an open server session and unregisters the receiver; an exception from either is only
     * logged. doUpdateTempEndTime returns without effect once the fragment is no longer added.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            doUpdateTempEndTime();
            unRegisterReceiver();
        } catch (Exception e) {
            Log.e(TAG, "测温界面onDestroy: " + e.getMessage());
        }
        // The timers end with the fragment, so none calls into it once it is gone.
        for (Timer t : new Timer[]{timer, closeNoticeTimer, changePlayTimer, durationTimer}) {
            if (t != null) {
                t.cancel();
            }
        }
        // disconnectTimer is handled apart from the loop because it is rebuilt on every unplanned
        // disconnect and set to null when stopped.
        stopDisconnectTimer();
    }

    /**
     * Dispatches taps on the views wired in initView. Taps on other views do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // With a network and a login, the member list is fetched from the server first, and
            // the popup opens once message 2 arrives. Offline, it opens at once from the local
            // table. A logged-out user with a network only sees a toast.
            case R.id.iv_head_portrait: {
                if (NetManagerUtils.isNetworkAvalible(mContext)) {
                    if (!preferencesUtils.getUserId().isEmpty()) {
                        selFamilyUserByUserId(mContext, preferencesUtils.getUserId());
                    } else {
                        MyToaskUtils.showTopToask(mContext,
                                getString(R.string.you_are_not_logged_in_please_register_or_login_first));
                    }
                } else {
                    showAddMemberPoppupwindow();
                }
                break;
            }
            // BLE support and an enabled adapter are checked first. Returning here also skips the
            // family check and startWork.
            case R.id.btn_start_work: {
                if (!BleManager.getInstance().isSupportBle()) {
                    MyToaskUtils.showCenterToask(mContext,
                            getString(R.string.sorry_your_phone_not_support_ble_bluetooth));
                    return;
                } else {
                    if (!BleManager.getInstance().isBlueEnable()) {
                        BluetoothUtils.showCanNotUseBluetoothDialog(mContext);
                        return;
                    }
                }

                // A logged-in user with no local family member gets the add-member dialog, and
                // startWork is not called. A logged-out user goes straight to startWork.
                if (!preferencesUtils.getUserId().isEmpty() &&
                        FamilyDao.queryFamily(mContext, "").size() == 0) {
                    askAddFirstFamilyDialog(mContext);
                } else {
                    startWork();
                }
                break;
            }
            // Both alarm rows open DeviceSettingActivity. onResume rereads the thresholds when
            // this screen returns.
            case R.id.linelayout_low_temperature_alarm:
            case R.id.linelayout_high_temperature_alarm:
                startActivity(new Intent(mContext, DeviceSettingActivity.class));
                break;
            case R.id.iv_add_bluetooth: {
                startActivity(new Intent(getActivity(), DeviceDetailsActivity.class));
                break;
            }
            // Hides the notice bar through the handler, the same message the 30 s auto-hide timer
            // posts.
            case R.id.tv_close_mess: {
                MyHandlerUtils.handSendStringMsg(myHandler, HandHideNoticeLayout, "");
                break;
            }
            case R.id.tv_wgy: {
                //点击添加我的网格员
                Intent intent = new Intent(mContext, AddWgyActivity.class);
                mContext.startActivity(intent);
                break;
            }
            case R.id.relayout_samll_head: {
                //点击小头像跳到设备详情
                startActivity(new Intent(getActivity(), DeviceDetailsActivity.class));
                break;
            }
            default:
                break;
        }
    }

    /**
     * Shows a two-choice dialog. "Add self" sends aim=addSelf to AddMemberActivity; "add new"
     * sends no extra. Both start it from the host activity with GoToAddMemberRequestCode and close
     * the dialog first.
     */
    private void askAddFirstFamilyDialog(Context context) {
        final Dialog myDialog = new Dialog(context, R.style.MyDialog);
        myDialog.setContentView(R.layout.layout_ask_add_firtst_family_dailog);
        myDialog.setCancelable(true);
        myDialog.setCanceledOnTouchOutside(false);
        TextView tv_add_self = myDialog.findViewById(R.id.tv_add_self);
        TextView tv_add_new = myDialog.findViewById(R.id.tv_add_new);
        tv_add_self.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                Intent intent = new Intent(getActivity(), AddMemberActivity.class);
                intent.putExtra("aim", "addSelf");
                getActivity().startActivityForResult(intent, GoToAddMemberRequestCode);
            }
        });
        tv_add_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                Intent intent = new Intent(getActivity(), AddMemberActivity.class);
                getActivity().startActivityForResult(intent, GoToAddMemberRequestCode);
            }
        });
        // Window size is set after show: 80% of screen width and 32% of height, offset -200 on y.
        // For example, a 1080x1920 screen gives an 864x614 dialog.
        myDialog.show();
        Window window = myDialog.getWindow();
        WindowManager m = ((Activity) context).getWindowManager();
        WindowManager.LayoutParams p = window.getAttributes();
        p.height = (int) (PhoneUtils.getScreenHeight(context) * 0.32);
        p.width = (int) (PhoneUtils.getScreenWidth(context) * 0.8);
        p.y = -200;
        window.setAttributes(p);
    }

    /**
     * Toggles the session. Connection is judged only by the state label's text. Starting resets
     * the compensator, records the start time, clears the device's stored readings and starts the
     * once-a-second duration clock. Stopping resets the compensator with -2, closes the server
     * session and cancels the clock.
     */
    public void startWork() {
        //开始工作，如果断了就提示用户连接设备
        if (tv_bluetootn_state.getText().toString().equals(getString(R.string.offline))) {
            MyToaskUtils.showTopToask(getActivity(), getString(R.string.please_connect_device_first));
        } else {
            if (!isReceiveData) {
                compensateUtil.setFirstTime(-1);
                //开始测量,获取开始测量时间
                tempCreateTime = MyDateUtils.getDateTimeNow("");
                tempUpdateTime = "";
                tempId = "";
                // Without a login or a bound member, the session is measured and stored locally
                // only. No server id means no upload service and no valid-reading rows.
                if (!preferencesUtils.getUserId().isEmpty() && family != null) {
                    addTempApp(mContext, devId, preferencesUtils.getUserId(),
                            family.getFamId(), "",
                            MyDateUtils.getDateTimeNow(""), "");
                }

                isReceiveData = true;
                if (PhoneUtils.isChineseSystem(mContext)) {
                    btn_start_work.setBackgroundResource(R.mipmap.btn_stop);
                } else {
                    btn_start_work.setBackgroundResource(R.mipmap.btn_stop_e);
                }

                TemperatureDao.deleteTemepDatasByDevId(getActivity(), devId);
                startWorkTime = MyDateUtils.getDateTimeNow("");
                // A new Timer for each session, because a cancelled java.util.Timer cannot
                // schedule tasks again.
                durationTimer = new Timer();
                updateDurationTimer();
            } else {
                // Stopping uses -2, the same value that disconnect passes.
                compensateUtil.setFirstTime(-2);
                isReceiveData = false;
                doUpdateTempEndTime();
                if (PhoneUtils.isChineseSystem(mContext)) {
                    btn_start_work.setBackgroundResource(R.mipmap.btn_stat);
                } else {
                    btn_start_work.setBackgroundResource(R.mipmap.btn_stat_e);
                }
                if (durationTimer != null) {
                    durationTimer.cancel();
                }
            }
        }
    }

    /**
     * Hands the session id and start time to UpdateTempEndTimeService. It needs a logged-in user
     * and a server id, and it returns at once when the fragment is not added, since it relies on
     * getActivity.
     */
    private void doUpdateTempEndTime() {
        if (!isAdded()) {
            return;
        }
        if (!preferencesUtils.getUserId().isEmpty() && !tempId.isEmpty()) {
            Intent intent = new Intent(mContext, UpdateTempEndTimeService.class);
            intent.putExtra("tempId", tempId);
            intent.putExtra("tempCreateTime", tempCreateTime);
            getActivity().startService(intent);
        }
    }

    /**
     * Per-session clock for the elapsed-time label. startWorkTime is the session start, taken from
     * MyDateUtils.getDateTimeNow(""), and MyDateUtils compares it with the current time.
     */
    private Timer durationTimer;
    private String startWorkTime = "";

    /**
     * Schedules its own next run one second ahead before posting the elapsed time, so the label
     * updates about once a second until durationTimer is cancelled. Only the first call runs on
     * the caller's thread; later ones run on the timer thread, which is why the text goes through
     * the handler.
     */
    public void updateDurationTimer() {
        durationTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                updateDurationTimer();
            }
        }, 1000);
        MyHandlerUtils.handSendStringMsg(myHandler, HandChangeDurationTime,
                MyDateUtils.getTimeDifferenceTime(mContext, startWorkTime, MyDateUtils.getDateTimeNow("")));
    }

    /**
     * Returns the local members followed by one empty Family, which serves as the add-member tile.
     * The popup's click handlers treat the last position as that tile.
     */
    public ArrayList<Family> initDatas() {
        ArrayList<Family> familys = new ArrayList<>();
        familys.addAll(FamilyDao.queryFamily(mContext, ""));
        familys.add(new Family());
        return familys;
    }

    //获取家庭成员
    public void selFamilyUserByUserId(final Context context, final String userId) {
        RequestBody formBody = new FormBody.Builder()
                .add("userId", userId)
                .build();
        GeneralHttpConnector.sendGeneralRequestBody(context,
                "familyCtrl/selFamilyUserByUserId.do", formBody, new GeneralHttpCallBack() {
                    @Override
                    public void onFaile(int errorCode) {
                        Log.e(TAG, "onFaile: " + errorCode);
                        MyHandlerUtils.handSendStringMsg(myHandler, 3,
                                mContext.getString(R.string.obtain_family_infos_faile) + errorCode);
                    }

                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            getFamResult = jsonObject.getString("result");
                            MyHandlerUtils.handSendStringMsg(myHandler, 2, getFamResult);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            MyHandlerUtils.handSendStringMsg(myHandler, 3,
                                    mContext.getString(R.string.obtain_family_infos_wrong) + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(String error) {
                        Log.e(TAG, "onError: " + error);
                        MyHandlerUtils.handSendStringMsg(myHandler, 3,
                                mContext.getString(R.string.obtain_family_infos_error) + error);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * A "HasNoFamily" result leaves the local table untouched. Otherwise the rows are replaced
     * wholesale and DownloadFamilyFinishBroadcast is sent, which makes this fragment refresh the
     * portrait. Parsing happens before the delete, so an unparsable result keeps the old rows and
     * is only logged.
     */
    public void analyzeJson(String response) {
        if (!"HasNoFamily".equals(response)) {
            try {
                ArrayList<Family> list = (ArrayList<Family>) SomeUtil.getObjList(response, Family.class);
                FamilyDao.deleteFamily(mContext, "");
                FamilyDao.insertAllFamily(mContext, list);
                BroadcastUtil.sendBrocast(mContext, BroadcastUtil.DownloadFamilyFinishBroadcast);
            } catch (Exception e) {
                Log.e(TAG, "analyzeJson: " + e.getMessage());
            }
        }
    }

    /**
     * Opens the member grid below the portrait unless it is already showing. A plain tap only
     * marks the choice in the grid, and PopupWindownDismissListener applies it when the popup
     * closes. A long press opens UpdateMemberActivity and closes the popup.
     */
    public void showAddMemberPoppupwindow() {
        if (mPopupWindow != null) {
            if (mPopupWindow.isShowing()) {
                return;
            }
        }
        familyList = initDatas();
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_add_member_popupwindow, null);
        GridView gridView = contentView.findViewById(R.id.gridview_add_member);
        final AddMemberGridViewAdapter gridViewAdapter;
        if (family != null) {
            // The adapter highlights the member whose famId it is given: the bound member, or none
            // when family is null.
            gridViewAdapter = new AddMemberGridViewAdapter(getActivity(), familyList, family.getFamId());
        } else {
            gridViewAdapter = new AddMemberGridViewAdapter(getActivity(), familyList, "");
        }
        gridView.setAdapter(gridViewAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reset on every tap, so a tap made after an earlier long press is applied on
                // dismiss.
                isLongClick = false;
                // The last position is the empty Family that initDatas appends. Tapping it opens
                // AddMemberActivity instead of selecting a member.
                if (position == familyList.size() - 1) {
                    Intent intent = new Intent(getActivity(), AddMemberActivity.class);
                    getActivity().startActivityForResult(intent, GoToAddMemberRequestCode);
                    mPopupWindow.dismiss();
                } else {
                    //此处选择成功，家庭成员改变，头像要改变,
                    selectFamily = familyList.get(position);
                    gridViewAdapter.setBindFamId(selectFamily.getFamId());
                    gridViewAdapter.notifyDataSetChanged();
                }
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                isLongClick = true;
                //长按点，跟新家庭
                if (position != familyList.size() - 1) {
                    selectFamily = familyList.get(position);

                    Intent intent = new Intent(mContext, UpdateMemberActivity.class);
                    intent.putExtra("selectFamily", selectFamily);
                    startActivity(intent);
                    mPopupWindow.dismiss();
                }
                return false;
            }
        });
        // Sized by WRAP_CONTENT in both directions, focusable, and not dismissed by outside
        // touches. It drops 10 px below the portrait.
        mPopupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F8F8F8")));
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.update();
        mPopupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        mPopupWindow.showAsDropDown(iv_head_portrait, 0, 10);
        mPopupWindow.setOnDismissListener(new PopupWindownDismissListener());
    }

    /**
     * Applies a plain-tap choice when the popup closes: it tells the server, loads the new icon,
     * adopts the member as family and rebinds the device locally. Nothing happens with no choice
     * or after a long press. selectFamily is never cleared, so closing the popup again without a
     * tap reapplies the last choice.
     */
    class PopupWindownDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            if (selectFamily == null) {
                return;
            }
            try {
                if (!isLongClick) {
                    updFamilyIsCheck(mContext, preferencesUtils.getUserId(),
                            selectFamily.getFamId());
                    String url = GeneralHttpConnector.baseURL + selectFamily.getFamIcon();
                    Glide.with(mContext)
                            .load(url)
                            .into(iv_head_portrait);
                    // famId is not changed here. It keeps keying stored readings to the previous
                    // member until the next updateHeadPortraitImage call.
                    family = selectFamily;
                    BluetoothDevicesDao.updateDeviceBindFamId(mContext, deviceMacTag, selectFamily.getFamId());
                }
            } catch (Exception e) {
                Log.e(TAG, "onDismiss: " + e.getMessage());
            }
        }
    }

    /**
     * Posts the chosen member to the server. Only the result "UpdateSuccess" marks the member
     * checked locally through HandUpdateSelectedFamly; any other result is ignored. Failures and
     * unparsable replies show a toast through message 3.
     */
    public void updFamilyIsCheck(Context context, final String userId, final String famId) {
        RequestBody formBody = new FormBody.Builder()
                .add("userId", userId)
                .add("famId", famId)
                .build();
        GeneralHttpConnector.sendGeneralRequestBody(context,
                "familyCtrl/updFamilyIsCheck.do", formBody, new GeneralHttpCallBack() {
                    @Override
                    public void onFaile(int errorCode) {
                        Log.e(TAG, "onFaile: " + errorCode);
                        MyHandlerUtils.handSendStringMsg(myHandler, 3,
                                mContext.getString(R.string.update_family_check_state_faile) + errorCode);
                    }

                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            updateFamResult = jsonObject.getString("result");
                            if ("UpdateSuccess".equals(updateFamResult)) {
                                MyHandlerUtils.handSendStringMsg(myHandler, HandUpdateSelectedFamly, famId);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            MyHandlerUtils.handSendStringMsg(myHandler, 3,
                                    mContext.getString(R.string.update_family_check_state_wrong) + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(String error) {
                        Log.e(TAG, "onError: " + error);
                        MyHandlerUtils.handSendStringMsg(myHandler, 3,
                                mContext.getString(R.string.update_family_check_state_error) + error);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * True while a session runs. startWork sets and clears it, and HandDisconnectDevice also
     * clears it. Readings are stored and shown only while it is true, and the disconnect timer
     * checks it on every tick.
     */
    private boolean isReceiveData = false;
    private CompensateUtil compensateUtil;

    /**
     * Message 0, sent 30 s after an alarm sound starts, stops that sound. The same handler is
     * given to both warning dialogs.
     */
    @SuppressLint("HandlerLeak")
    private Handler soundHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                soundUtils.warrnningStop();
            }
        }
    };

    /**
     * Opens a 15-minute window (15 x 60 x 1000 = 900 000 ms) in which warnings show no dialog and
     * make no sound or vibration. A call inside the window returns at once. The flag is cleared on
     * the timer thread.
     */
    public void startChangePlayTimer() {
        if (isPlayingVoice) {
            return;
        }
        isPlayingVoice = true;
        if (changePlayTimer == null) {
            changePlayTimer = new Timer();
        }
        changePlayTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                isPlayingVoice = false;
            }
        }, 15 * 60 * 1000);
    }

    /**
     * Redraws everything after a unit switch: the chart from stored readings, the dial's outline,
     * and its pointer. The caller has already converted the label. Its suffix is stripped, and a ℉
     * value is turned back into ℃ because the pointer takes ℃, e.g. "98.6℉" gives 98.6, then 37.0.
     */
    private void freshdViewAfterSetTempUnit() {
        temperatureList.clear();
        temperatureList.addAll(TemperatureDao.getAllTemperatureDatas(mContext, famId, devId));
        initLineChart(temperatureList);
        //线重新描一遍
        dashboardView.initView();
        dashboardView.postInvalidate();
        String tempText = tv_temperature.getText().toString().trim();
        tempText = tempText.substring(0, tempText.length() - 1);

        if ("℉".equals(preferencesUtils.getTemperatureUnit())) {
            //华氏度转摄氏度
            tempText = MyTextUtils.fahrenheitToCentigrade(Double.parseDouble(tempText));
        }
        MyHandlerUtils.handSendStringMsg(myHandler, HandRotateDashboardView, tempText);
        tv_max_temperature_str2.setText(preferencesUtils.getTemperatureUnit());
    }


    /**
     * Accepts the server's result as the session id only if it is numeric. The id is then stored
     * in preferences and passed, with the current famId, to UploadTemperatureService. Any other
     * result clears tempId, and the session continues locally without valid-reading rows.
     */
    public void startServiceUploadData(Context context, String tempId) {
        if (MyTextUtils.isNumeric(tempId)) {
            this.tempId = tempId;
            preferencesUtils.setTempId(this.tempId);
            Intent intent = new Intent(context, UploadTemperatureService.class);
            intent.putExtra("tempId", this.tempId);
            intent.putExtra("famId", famId);
            ServiceUtil.startService(getActivity(), intent);
        } else {
            this.tempId = "";
        }
    }

    /**
     * Makes the view changes on the main looper. Messages that arrive after the fragment is
     * detached are dropped, since getString and the view lookups need an attached fragment.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (!isAdded()) {
                return;
            }

            switch (msg.what) {
                // Arrives 60 s after an unplanned disconnect. If the device is connected again,
                // nothing changes. Otherwise extrapolation stops and disconnect runs the final
                // cleanup.
                case HandDisconnectDelayed:
                    if (BleManager.getInstance().isConnected(deviceMacTag)) {
                        return;
                    }
                    stopDisconnectTimer();
                    disconnect();
                    break;
                case HandHideNoticeLayout:
                    isShowingNoticeLayout = false;
                    linelayout_notice.setVisibility(View.GONE);
                    break;
                case HandUpdateSelectedFamly:
                    FamilyDao.updateFamilyCheckByFamId(mContext, msg.obj.toString().trim());
                    break;
                // msg.obj is the server's member list string. The popup opens after the local
                // table is replaced, so it lists the fresh rows.
                case 2:
                    analyzeJson(msg.obj.toString());
                    showAddMemberPoppupwindow();
                    break;
                case 3:
                    MyToaskUtils.showCenterToask(mContext, msg.obj.toString());
                    break;
                case 4:
                    break;
                // Restores the stop image if a session is still marked as running. A
                // "sortFragment" extra suppresses the 300 ms vibration.
                case HandConnectDevice:
                    tv_bluetooth_name.setText(deviceMacTag);
                    tv_bluetootn_state.setText(getString(R.string.online));
                    tv_bluetootn_state.setTextColor(ContextCompat.getColor(mContext, R.color.sky_blue));
                    if (isReceiveData) {
                        if (PhoneUtils.isChineseSystem(mContext)) {
                            btn_start_work.setBackgroundResource(R.mipmap.btn_stop);
                        } else {
                            btn_start_work.setBackgroundResource(R.mipmap.btn_stop_e);
                        }
                    }
                    if (msg.obj != null) {
                        if (msg.obj.toString().equals("sortFragment")) {
                            return;
                        }
                    }
                    VibratorUtils.vibrate(mContext, 300);
                    break;
                // Closes an open server session, sets the button back to start in every case, and
                // stops the elapsed-time clock. msg.obj is not read here.
                case HandDisconnectDevice: {
                    tv_bluetootn_state.setText(getString(R.string.offline));
                    tv_bluetootn_state.setTextColor(ContextCompat.getColor(mContext, R.color.red));
                    long pattern[] = {100, 250, 100, 250, 100};
                    VibratorUtils.vibrateArraySetting(mContext, pattern, false);

                    if (isReceiveData) {
                        isReceiveData = false;
                        doUpdateTempEndTime();
                    }
                    if (PhoneUtils.isChineseSystem(mContext)) {
                        btn_start_work.setBackgroundResource(R.mipmap.btn_stat);
                    } else {
                        btn_start_work.setBackgroundResource(R.mipmap.btn_stat_e);
                    }
                    if (durationTimer != null) {
                        durationTimer.cancel();
                    }
                    break;
                }
                // msg.obj is the level as a decimal string and must parse as an int. A level of 5
                // or less shows a toast and vibrates for 500 ms on every report.
                case HandGetBatteryLevel: {
                    horbatteryView.setPower(Integer.parseInt(msg.obj.toString()));
                    tv_battery.setText(Integer.parseInt(msg.obj.toString()) + "%");

                    if (Integer.parseInt(msg.obj.toString()) <= 5) {
                        MyToaskUtils.showTopToask(mContext, getString(R.string.insufficient_power_please_charge_the_equipment));
                        VibratorUtils.vibrate(mContext, 500);
                    }
                    break;
                }
                case HandAddTempAppSuccess:
                    startServiceUploadData(mContext, msg.obj.toString().trim());
                    break;

                case HandFreshHeadPortrait:
                    updateHeadPortraitImage();
                    break;
                // Converts the shown maximum and the current reading only when the previous unit
                // was ℉, so a repeated broadcast does not convert twice. lastTempUnit then follows
                // the saved setting. tv_max_temperature is parsed whole, with no suffix stripped.
                case HandSetDeviceCentigradeSuccessResult: {
                    String tempStr = tv_temperature.getText().toString().trim();
                    if (lastTempUnit.equals("℉")) {
                        tv_max_temperature.setText(MyTextUtils.fahrenheitToCentigrade(Double.parseDouble(tv_max_temperature.getText().toString().trim())));
                        tv_temperature.setText(MyTextUtils.fahrenheitToCentigrade(Double
                                .parseDouble(tempStr.substring(0, tempStr.length() - 1))) + "℃");
                        freshdViewAfterSetTempUnit();
                    }
                    lastTempUnit = preferencesUtils.getTemperatureUnit();
                    break;
                }
                // Mirror of the ℃ case. Both values go through ×9/5+32, e.g. 37.0 becomes 98.6,
                // and then the views are redrawn.
                case HandSetDeviceFahrenheitSuccessResult: {
                    String tempStr = tv_temperature.getText().toString().trim();

                    if (lastTempUnit.equals("℃")) {
                        tv_max_temperature.setText(MyTextUtils.centigradeToFahrenheit(Double
                                .parseDouble(tv_max_temperature.getText().toString().trim())));
                        tv_temperature.setText(MyTextUtils.centigradeToFahrenheit(Double.parseDouble(tempStr.substring(0, tempStr.length() - 1))) + "℉");
                        freshdViewAfterSetTempUnit();
                    }
                    lastTempUnit = preferencesUtils.getTemperatureUnit();
                    break;
                }
                case HandChangeTemperatureText:
                    tv_temperature.setText(msg.obj.toString());
                    break;
                // An open low warning is closed first, so at most one warning dialog shows. Within
                // the 15-minute window after an alarm, only that dismissal happens.
                case HandHeightTempWarnnig:
                    if (lowTempDialog != null && lowTempDialog.isShowing()) {
                        lowTempDialog.dismiss();
                    }
                    if (!isPlayingVoice) {
                        // Vibration and tone are each turned on by a stored "1". The tone is
                        // stopped 30 s later through soundHandler.
                        if (preferencesUtils.getAlarmVibrationPrompt().equals("1")) {
                            long pattern[] = {10, 500, 500, 500, 500, 500};
                            VibratorUtils.vibrateArraySetting(mContext, pattern, false);
                        }
                        if (preferencesUtils.getAlarmPromptTone().equals("1")) {
                            soundUtils.warnningSound();
                            soundHandler.sendEmptyMessageDelayed(0, WARNNING_TIME);
                        }
                        startChangePlayTimer();

                        // A dialog that is already showing is left alone. A null one is rebuilt,
                        // with only the device name as its caption.
                        if (heightTempDialog != null && !heightTempDialog.isShowing()) {
                            heightTempDialog.show();
                        } else if (heightTempDialog == null) {
                            heightTempDialog = MyDialogUtils.showWarnHeightTempDialog(mContext,
                                    deviceName, soundHandler);
                            heightTempDialog.show();
                        }
                    }
                    break;
                // Same flow as the high warning with the roles swapped. A rebuilt low dialog keeps
                // the "name-MAC" caption.
                case HandLowTempWarnnig:
                    if (heightTempDialog != null && heightTempDialog.isShowing()) {
                        heightTempDialog.dismiss();
                    }
                    if (!isPlayingVoice) {
                        if (preferencesUtils.getAlarmVibrationPrompt().equals("1")) {
                            long pattern[] = {10, 500, 500, 500, 500, 500};
                            VibratorUtils.vibrateArraySetting(mContext, pattern, false);
                        }
                        if (preferencesUtils.getAlarmPromptTone().equals("1")) {
                            soundUtils.warnningSound();
                            soundHandler.sendEmptyMessageDelayed(0, WARNNING_TIME);
                        }
                        startChangePlayTimer();
                        if (lowTempDialog != null && !lowTempDialog.isShowing()) {
                            lowTempDialog.show();
                        } else if (lowTempDialog == null) {
                            lowTempDialog = MyDialogUtils.showWarnLowTempDialog(mContext,
                                    deviceName + "-" + deviceMacTag, soundHandler);
                            lowTempDialog.show();
                        }
                    }
                    break;
                // Plays the end tone and vibrates when each is enabled, then shows the message in
                // the notice bar, which hides itself after 30 s.
                case HandShowNoticeLayout:
                    if (preferencesUtils.getEndPromptTone().equals("1")) {
                        soundUtils.finishNoticeSound();
                    }
                    if (preferencesUtils.getEndVibrationPrompt().equals("1")) {
                        VibratorUtils.vibrate(mContext, 500);
                    }
                    isShowingNoticeLayout = true;
                    showNoticeLayout(msg.obj.toString());
                    break;
                // The pointer moves only for values above zero. msg.obj must parse as a float.
                case HandRotateDashboardView: {
                    if (Float.parseFloat(msg.obj.toString()) > 0) {
                        dashboardView.rotatePointer(Float.parseFloat(msg.obj.toString()));
                    }
                    break;
                }
                case HandChangeMaxTemperature:
                    tv_max_temperature.setText(msg.obj.toString());
                    break;
                case HandChangeDurationTime:
                    tv_duration.setText(msg.obj.toString());
                    break;
                // Rebuilds the whole chart from temperatureList, which refreshUi has just reloaded
                // from the database.
                case HandFreshLineChart:
                    initLineChart(temperatureList);
                    break;
                // Keeps the new name for later dialog captions. The label still shows the MAC, as
                // in initView.
                case HandRenameSuccessConnectDevice:
                    deviceName = msg.obj.toString().trim();
                    tv_bluetooth_name.setText(deviceMacTag);
                    break;
                // The reminder dialog is created on first use and reused. show is wrapped because
                // showing a dialog can throw once the host window is gone. msg.obj is not read.
                case HandShowShutdownDialog:
                    if (remindShutdownDialog == null) {
                        remindShutdownDialog = MyDialogUtils.showRemindShutdownDialog(mContext);
                    }
                    if (remindShutdownDialog != null && !remindShutdownDialog.isShowing()) {
                        try {
                            remindShutdownDialog.show();
                        } catch (Exception e) {
                            Log.e(TAG, "handleMessage:temp--remindShutdownDialog出错：" + e.getMessage());
                        }
                    }
                    break;
                case HandCloseShutdownDialog:
                    if (remindShutdownDialog != null) {
                        if (remindShutdownDialog.isShowing()) {
                            remindShutdownDialog.dismiss();
                        }
                    }
                    break;
                // Redraws the title from the pageIndex and pageSize the receiver has just stored.
                case HandChangePagerIndex:
                    tv_title.setText(getString(R.string.temperature) +
                            "(" + pageIndex + "/" + pageSize + ")");
                    break;
                // Rereads the grid contact from preferences, with the same fallback text as
                // onResume.
                case 999:
                    String gridPhone = preferencesUtils.getGridPhone();
                    if (TextUtils.isEmpty(gridPhone)) {
                        tv_wgy.setText(R.string.add_wgy);
                    } else {
                        tv_wgy.setText(gridPhone);
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Current extrapolated value. It is seeded with the buffer minimum when a disconnect starts
     * and moves by one step each second.
     */
    private double temper;
    /**
     * Copy of the stored readings for this member and device. refreshUi and
     * freshdViewAfterSetTempUnit reload it in full before each chart rebuild.
     */
    private ArrayList<Temperature> temperatureList;

    /**
     * Handles the app's broadcasts on the main thread and ignores them once the fragment is
     * detached. Most actions carry a MAC extra and are dropped unless it matches deviceMacTag.
     * Most view work is forwarded to MyHandler.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAdded()) {
                return;
            }
            String action = intent.getAction();
            // A display-only reading. It is shown in the label, converted to ℉ when that unit is
            // set, and not stored.
            if (action.equals(BroadcastUtil.ChangeTemperatureNumberBroadcast)) {
                if (!deviceMacTag.equals(intent.getStringExtra("deviceMacTag"))) {
                    return;
                }
                String temp = intent.getStringExtra("temperature");
                if ("℃".equals(preferencesUtils.getTemperatureUnit())) {
                    MyHandlerUtils.handSendStringMsg(myHandler, HandChangeTemperatureText, temp + "℃");
                } else {
                    MyHandlerUtils.handSendStringMsg(myHandler, HandChangeTemperatureText,
                            MyTextUtils.centigradeToFahrenheitF(Float.parseFloat(temp)) + "℉");
                }

            } else if (action.equals(BroadcastUtil.SendOrReceiverTemptureBroadcast)) {//接收到蓝牙数据
                if (intent.getStringExtra("deviceMacTag").isEmpty()) {
                    return;
                }
                if (!intent.getStringExtra("deviceMacTag").equals(deviceMacTag)) return;
                // Counts every reading from this device, even outside a session. Each 60th reading
                // resets the count and writes a fixed command through the service and write UUIDs
                // saved on connect; a failure is only logged.
                countTimes++;
                if (countTimes == 60) {
                    countTimes = 0;
                    try {
                        BluetoothUtils.writeDeciveOrder(mContext,
                                BluetoothUtils.getBleDeviceByMac(deviceMacTag),
                                serviceUUID, writeUUID,
                                MyTextUtils.hexToBytes("A303A6"));
                    } catch (final Exception e) {
                        Log.e(TAG, deviceMacTag + "--onReceive:获取电量出错" + e.getMessage());
                    }
                }

                // Outside a session, a reading only advances the counter above.
                if (!isReceiveData) {
                    return;
                }
                //接收到本设备的数据：
                String temp = intent.getStringExtra("temperature").trim();
                // The raw ℃ reading goes through the compensator and is rebroadcast as
                // SendOrReceiverTemper. The per-device offset is then added with decimal
                // arithmetic, e.g. "36.5" plus "0.3" gives "36.8", and the rebroadcast value
                // leaves that offset out.
                String tempText = "" + compensateUtil.getTemperature(Double.valueOf(temp));
                BroadcastUtil.sendBrocastPutValue(mContext,
                        BroadcastUtil.SendOrReceiverTemper, "deviceMacTag", intent.getStringExtra("deviceMacTag"),
                        "temper", tempText);
                String compensationTemperature = preferencesUtils.getCompensationTemperature(deviceMacTag);
                if (!TextUtils.isEmpty(compensationTemperature)) {
                    tempText = new BigDecimal(tempText).add(new BigDecimal(compensationTemperature)).toString();
                }
                // The offset value enters the ten-value buffer used for extrapolation, and
                // refreshUi then stores and shows it.
                addTemperList(Double.valueOf(tempText));

                refreshUi(tempText);
            } else if (action.equals(BroadcastUtil.ConnectSuccessBroadcast)) {//接收到蓝牙连接成功
                // A connection cancels any pending disconnect handling: the extrapolation timer
                // and every queued handler message and runnable, including the delayed
                // HandDisconnectDelayed and any pending view updates.
                if (!deviceMacTag.equals(intent.getStringExtra("deviceMac"))) {
                    return;
                }
                stopDisconnectTimer();
                myHandler.removeCallbacksAndMessages(null);
                deviceMac = intent.getStringExtra("deviceMac");
                deviceName = intent.getStringExtra("deviceName");
                if (deviceName == null) {
                    deviceName = "";
                }
                // These UUIDs are the ones used for the command written on every 60th reading.
                serviceUUID = intent.getStringExtra("serviceUUID");
                notifyUUID = intent.getStringExtra("notifyUUID");
                writeUUID = intent.getStringExtra("writeUUID");
                myBluetoothDevice = BluetoothDevicesDao.findDeviceByDeviceMac(mContext, deviceMac);
                if (deviceMac.equals(deviceMacTag)) {
                    MyHandlerUtils.handSendStringMsg(myHandler, HandConnectDevice, intent.getStringExtra("sortFragment"));
                }
                MyHandlerUtils.handSendStringMsg(myHandler, 1, "");
            } else if (action.equals(BroadcastUtil.ConnectFailBroadcast)) {//接收到蓝牙连接失败
                if (deviceMacTag.equals(intent.getStringExtra("deviceMacTag"))) {
                    MyHandlerUtils.handSendStringMsg(myHandler, 1, "");
                }
            } else if (action.equals(BroadcastUtil.DisConnectDeviceBroadcast)) {// 接收到蓝牙断开连接
                if (deviceMacTag.equals(intent.getStringExtra("deviceMacTag"))) {
                    // A manual close ends at once. Any other drop starts extrapolation and
                    // schedules the 60 s check.
                    if (preferencesUtils.isManualClose(deviceMacTag)) {//手动关闭的
                        disconnect();
                    } else {
                        //非手动断开时延时处理，期间继续推算温度
                        startDisconnectTimer();
                        myHandler.sendEmptyMessageDelayed(HandDisconnectDelayed, DISCONNECT_DELAYED);
                    }
                }
            } else if (action.equals(BroadcastUtil.GetDeviceBatteryLevelBroadcast)) {// 接收到蓝牙电量数据
                if (deviceMacTag.equals(intent.getStringExtra("deviceMacTag"))) {
                    MyHandlerUtils.handSendStringMsg(myHandler, HandGetBatteryLevel, intent.getStringExtra("batteryLevel"));
                }
            } else if (action.equals(BroadcastUtil.DownloadFamilyFinishBroadcast)) {
                //下载完家庭信息，刷新头像
                MyHandlerUtils.handSendStringMsg(myHandler, HandFreshHeadPortrait, "");
            } else if (action.equals(BroadcastUtil.DeleteFamilySuccessBroadcast)) {
                MyHandlerUtils.handSendStringMsg(myHandler, HandFreshHeadPortrait, "");
            } else if (action.equals(BroadcastUtil.SetDeviceCentigradeSuccessBroadcast)) {
                MyHandlerUtils.handSendStringMsg(myHandler, HandSetDeviceCentigradeSuccessResult, "");
            } else if (action.equals(BroadcastUtil.SetDeviceFahrenheitSuccessBroadcast)) {
                MyHandlerUtils.handSendStringMsg(myHandler, HandSetDeviceFahrenheitSuccessResult, "");
            } else if (action.equals(BroadcastUtil.RenameConnectDeviceSuccessBroadcast)) {
                if (deviceMacTag.equals(intent.getStringExtra("deviceMacTag"))) {
                    MyHandlerUtils.handSendStringMsg(myHandler, HandRenameSuccessConnectDevice,
                            intent.getStringExtra("newDeviceName"));
                }
            } else if (action.equals(BroadcastUtil.ShowRemindShutdownDialogBrocast)) {
                if (deviceMacTag.equals(intent.getStringExtra("deviceMacTag"))) {
                    MyHandlerUtils.handSendStringMsg(myHandler, HandShowShutdownDialog, intent.getStringExtra("temperrature"));
                }
            } else if (action.equals(BroadcastUtil.SendAutoShutdownOrderSuccessBrocast)) {
                if (deviceMacTag.equals(intent.getStringExtra("deviceMacTag"))) {
                    MyHandlerUtils.handSendStringMsg(myHandler, HandCloseShutdownDialog, "");
                }
            } else if (action.equals(BroadcastUtil.ChangePagerIndexBroadcast)
                    || action.equals(BroadcastUtil.InsertDeviceDbBroadcast)) {
                Log.e("tempdebug", "我的广播onReceive: action=" + action);
                // Both page actions overwrite pageSize and pageIndex with their extras without
                // checking a MAC, so every page's title follows them.
                TemperatureFragment.this.pageSize = intent.getStringExtra("pageSize");
                TemperatureFragment.this.pageIndex = intent.getStringExtra("pageIndex");
                Log.e("tempdebug", "pageSize = " + pageSize + "---pageIndex = " + pageIndex);
                MyHandlerUtils.handSendStringMsg(myHandler, HandChangePagerIndex, "");
            } else if (BroadcastUtil.SetGridBrocast.equals(action)) {
                String grid = intent.getStringExtra("grid");
                if (!TextUtils.isEmpty(grid)) {
                    tv_wgy.setText(grid);
                }
            }
        }
    }

    /**
     * Reading counter for the every-60th command write. It wraps at 60 and keeps counting across
     * sessions.
     */
    private int countTimes = 0;

    // 曲线
    private boolean hasLines = true;
    private boolean isCubic = true;
    private boolean pointsHaveDifferentColor;
    private boolean hasLabels = true;
    private boolean hasLabelForSelected = true;
    // datas
    private List<AxisValue> mAxisXValues = new ArrayList<>();
    private List<AxisValue> mAxisYValues = new ArrayList<>();
    private LineChartData data;
    private int numberOfLines = 1;
    private int maxNumberOfLines = 1;
    private int numberOfPoints = 10;
    /**
     * Width of the visible chart window in points. Longer histories open scrolled to the newest
     * 30.
     */
    private final int canSeePointNumber = 30;

    private boolean hasAxes = true;
    private boolean hasAxesNames = true;
    private boolean hasPoints = true;
    private ValueShape shape = ValueShape.CIRCLE;
    private boolean isFilled = false;
    private boolean isValueSelectionEnabled = true;
    private LineChartView chart;
    private boolean hasGradientToTransparent = false;

    /**
     * Created in onCreateView and reused for every 15-minute quiet window that
     * startChangePlayTimer opens.
     */
    private Timer changePlayTimer;

    /**
     * Keeps at most 10 values by dropping index 0, the oldest value, before each add.
     */
    private void addTemperList(double temperatureValue) {
        if (temperListTemp.size() == 10) {
            temperListTemp.remove(0);
        }
        temperListTemp.add(temperatureValue);
    }

    /**
     * Stores one reading under famId and devId with the current time, reloads the full history,
     * then updates validity, alarms, the dial, the chart and the maximum. Live readings call it on
     * the main thread; extrapolated ones call it on the disconnectTimer thread. In both cases view
     * work goes through the handler, but the database and counters are used directly.
     */
    private void refreshUi(String temperatureValue) {
        detectionTime = MyDateUtils.getDateTimeNow(null);
        TemperatureDao.insertTemperature(mContext, famId, devId, detectionTime, temperatureValue);
        temperatureList.clear();
        temperatureList.addAll(TemperatureDao.getAllTemperatureDatas(mContext, famId, devId));
        // Two repeats of the previous value, i.e. three equal readings in a row, make a valid
        // reading, stored only when there is a server session id. The counter then restarts, so
        // six readings of 36.8 store valid rows at the 3rd and 5th.
        if (lastTemperatureValue.equals(temperatureValue)) {
            valiaitySameCount++;
            if (valiaitySameCount == 2 || valiaitySameCount >= 2) {
                if (tempId != null && !tempId.isEmpty()) {
                    this.valiaityTemperatureValue = temperatureValue;
                    ValidityTemperatureDao.insertValidityTemperature(mContext, tempId, famId,
                            detectionTime, valiaityTemperatureValue, tempCreateTime, tempUpdateTime);
                }
                valiaitySameCount = 0;
            }
            // stableTempCount grows with each repeat and resets on any change. Alarms are checked
            // while it is below 9, so the first nine of a run of equal readings can alarm, and
            // from the 10th on they cannot.
            stableTempCount++;
        } else {
            valiaitySameCount = 0;
            stableTempCount = 0;
        }
        lastTemperatureValue = temperatureValue;

        Log.e("tempdebug", "stableTempCount = " + stableTempCount + "---温度值：" + lastTemperatureValue +
                "---高温值：" + preferencesUtils.getHeightWarnTemp() + "---低温值：" + preferencesUtils.getLowWarnTemp());
        if (stableTempCount < 9) {
            // Readings are in ℃; the thresholds are in the unit chosen in the settings.
            float shownValue = Float.parseFloat("℉".equals(preferencesUtils.getTemperatureUnit())
                    ? MyTextUtils.centigradeToFahrenheit(Double.parseDouble(lastTemperatureValue)) : lastTemperatureValue);
            // For example, with ℉ set, 38.0 ℃ is compared as 100.4 against the ℉ threshold. The
            // high check wins over the low one, and both thresholds must parse as floats.
            if (shownValue > Float.parseFloat(preferencesUtils.getHeightWarnTemp())) {
                //高温报警
                MyHandlerUtils.handSendStringMsg(myHandler, HandHeightTempWarnnig, "");
            } else if (shownValue < Float.parseFloat(preferencesUtils.getLowWarnTemp())) {
                //低温报警
                MyHandlerUtils.handSendStringMsg(myHandler, HandLowTempWarnnig, "");
            }
        }
        // The dial gets the ℃ value, the chart is rebuilt from the reloaded list, and the stored
        // maximum becomes the max label.
        MyHandlerUtils.handSendStringMsg(myHandler, HandRotateDashboardView, temperatureValue);
        MyHandlerUtils.handSendStringMsg(myHandler, HandFreshLineChart, "");
        MyHandlerUtils.handSendStringMsg(myHandler, HandChangeMaxTemperature,
                TemperatureDao.getMaxTemperature(getActivity(), famId, devId));
    }

    /**
     * Final disconnect step. It is reached from a manual close, or 60 s after an unplanned drop if
     * the device is still gone, and HandDisconnectDevice then does the view and session cleanup.
     */
    private void disconnect() {
        // Uses the same -2 as a manual stop. The value sent with HandDisconnectDevice is 34 °C or
        // its ℉ equivalent (34 × 9/5 + 32 = 93.2).
        compensateUtil.setFirstTime(-2);
        if ("℃".equals(preferencesUtils.getTemperatureUnit())) {
            MyHandlerUtils.handSendStringMsg(myHandler, HandDisconnectDevice, "34.0");
        } else {
            MyHandlerUtils.handSendStringMsg(myHandler, HandDisconnectDevice, "93.2");
        }
    }

    /**
     * Registers for every action that onReceive handles, on the host activity and as not exported,
     * so other apps' broadcasts do not reach it. unRegisterReceiver must use the same activity.
     */
    private void registerReceiver() {
        receiver = new MyBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastUtil.SendOrReceiverTemptureBroadcast);
        filter.addAction(BroadcastUtil.ChangeTemperatureNumberBroadcast);
        filter.addAction(BroadcastUtil.ConnectFailBroadcast);
        filter.addAction(BroadcastUtil.ConnectSuccessBroadcast);
        filter.addAction(BroadcastUtil.DisConnectDeviceBroadcast);
        filter.addAction(BroadcastUtil.GetDeviceBatteryLevelBroadcast);
        filter.addAction(BroadcastUtil.SetGridBrocast);
        filter.addAction(BroadcastUtil.DownloadFamilyFinishBroadcast);
        filter.addAction(BroadcastUtil.DeleteFamilySuccessBroadcast);
        filter.addAction(BroadcastUtil.SetDeviceCentigradeSuccessBroadcast);
        filter.addAction(BroadcastUtil.SetDeviceFahrenheitSuccessBroadcast);
        filter.addAction(BroadcastUtil.RenameConnectDeviceSuccessBroadcast);
        filter.addAction(BroadcastUtil.ChangePagerIndexBroadcast);
        filter.addAction(BroadcastUtil.InsertDeviceDbBroadcast);
        filter.addAction(BroadcastUtil.ShowRemindShutdownDialogBrocast);
        filter.addAction(BroadcastUtil.SendAutoShutdownOrderSuccessBrocast);
        ContextCompat.registerReceiver(getActivity(), receiver, filter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * getActivity must still be non-null here. onDestroy catches and logs any exception from this
     * call.
     */
    private void unRegisterReceiver() {
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    /**
     * Shows one message in the scrolling bar and restarts the 30 s auto-hide. The old timer is
     * cancelled and replaced, because a cancelled Timer cannot schedule again.
     */
    public void showNoticeLayout(String message) {
        if (closeNoticeTimer != null) {
            closeNoticeTimer.cancel();
            closeNoticeTimer = null;
        }
        linelayout_notice.setVisibility(View.VISIBLE);
        ArrayList<String> data = new ArrayList<>();
        data.add(message);
        tv_mess_info.setData(data);
        closeNoticeTimer = new Timer();
        closeNoticeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                MyHandlerUtils.handSendStringMsg(myHandler, HandHideNoticeLayout, "");
            }
        }, WARNNING_TIME);
    }

    private void initEvent() {
    }

    /**
     * Rebuilds the axes and line from the list, then sets the viewport to the newest 30 points.
     * For example, 45 readings give an x range of 16 to 45, and 30 or fewer give 0 to 30.
     */
    private void initLineChart(ArrayList<Temperature> list) {
        initXYvalue(list);
        setLineData(list);

        if (list.size() > canSeePointNumber) {
            showChartView(list.size() - canSeePointNumber + 1,
                    list.size());
        } else {
            showChartView(0, canSeePointNumber);
        }
    }

    /**
     * Turns on zoom in both directions and horizontal scrolling of the container, then sets the
     * viewport. These settings are reapplied on every refresh.
     */
    public void showChartView(float left, float right) {
        chart.setInteractive(true);
        chart.setZoomEnabled(true);
        chart.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);

        chart.setValueSelectionEnabled(isValueSelectionEnabled);
        chart.setZoomType(ZoomType.HORIZONTAL_AND_VERTICAL);
        resetViewport(left, right);
    }

    /**
     * X labels are the time part of each timestamp, from index 11 on, so a "yyyy-MM-dd HH:mm:ss"
     * value gives "HH:mm:ss"; each timestamp must be at least 11 characters. Y gets eight labels
     * spaced by a step of one eighth of the range, where the range is the stored minimum minus 0.5
     * to the stored maximum plus 0.5. For example, a minimum of 36.0 and a maximum of 37.5 give
     * 35.5, 35.8, 36.1, 36.4, 36.8, 37.1, 37.4 and 37.7. The minimum and maximum are queried again
     * on each iteration.
     */
    public void initXYvalue(ArrayList<Temperature> list) {
        mAxisXValues.clear();
        for (int i = 0; i < list.size(); i++) {
            String timeTitle = list.get(i).getTime();
            timeTitle = timeTitle.substring(11, timeTitle.length());
            mAxisXValues.add(new AxisValue(i + 1).setLabel(timeTitle));
        }

        mAxisYValues.clear();
        for (int i = 0; i < 8; i++) {
            float minSaveTemp = Float.parseFloat(TemperatureDao.getMinTemperature(getActivity(), famId, devId));
            minSaveTemp = minSaveTemp - 0.5f;
            float maxSaveTemp = Float.parseFloat(TemperatureDao.getMaxTemperature(getActivity(), famId, devId)) + 0.5f;
            float oneHeigth = (maxSaveTemp - minSaveTemp) / 8.0f;
            float temp = minSaveTemp + i * oneHeigth;
            mAxisYValues.add(new AxisValue(temp).setLabel(fnum.format(temp) + preferencesUtils.getTemperatureUnit()));
        }
    }

    /**
     * The vertical range is the stored minimum and maximum padded by 0.5, e.g. 36.0–37.5 becomes
     * 35.5–38.0. That range becomes the maximum viewport, and the current viewport also gets the
     * left/right window.
     */
    private void resetViewport(float left, float right) {
        final Viewport v = new Viewport(chart.getMaximumViewport());

        float minSaveTemp = Float.parseFloat(TemperatureDao.getMinTemperature(getActivity(), famId, devId));
        minSaveTemp = minSaveTemp - 0.5f;
        v.bottom = minSaveTemp;

        float maxSaveTemp = Float.parseFloat(TemperatureDao.getMaxTemperature(getActivity(), famId, devId)) + 0.5f;
        v.top = maxSaveTemp;
        chart.setMaximumViewport(v);

        v.left = left;
        v.right = right;
        chart.setCurrentViewport(v);
    }

    /**
     * Points are numbered from 1 to match the X-axis values. Each label is the time, a full-width
     * space, then the value with the current unit, and it shows only for the selected point. A
     * point radius of 0 hides the dots, and only one line is built because numberOfLines is 1.
     */
    private void setLineData(ArrayList<Temperature> temperatureList) {
        List<Line> lines = new ArrayList<Line>();
        for (int i = 0; i < numberOfLines; ++i) {
            List<PointValue> values = new ArrayList<PointValue>();
            for (int j = 0; j < temperatureList.size(); ++j) {
                String timeTitle = temperatureList.get(j).getTime();
                PointValue pointValue = new PointValue(j + 1, Float.parseFloat(temperatureList.get(j).getTemp()));
                pointValue.setLabel(timeTitle.substring(11, timeTitle.length()) + "　" +
                        temperatureList.get(j).getTemp() + preferencesUtils.getTemperatureUnit());
                values.add(pointValue);
            }
            Line line = new Line(values);
            line.setColor(ContextCompat.getColor(mContext, R.color.linechart_color));
            line.setShape(shape);
            line.setCubic(isCubic);
            line.setFilled(isFilled);
            line.setHasLabels(hasLabels);
            line.setHasLabelsOnlyForSelected(hasLabelForSelected);
            line.setHasLines(hasLines);
            line.setHasPoints(hasPoints);
            line.setHasGradientToTransparent(hasGradientToTransparent);
            line.setFormatter(new SimpleLineChartValueFormatter(1));
            line.setPointRadius(0);
            line.setPointColor(ContextCompat.getColor(mContext, R.color.linechart_point_color));
            lines.add(line);
        }
        data = new LineChartData(lines);
        if (hasAxes) {
            Axis axisX = new Axis();
            Axis axisY = new Axis();
            axisX.setTextSize(8);
            axisX.setHasTiltedLabels(false);
            axisX.setTextColor(Color.BLACK);

            axisX.setHasLines(false);
            axisX.setMaxLabelChars(6);

            axisX.setValues(mAxisXValues);

            axisY.setTextSize(10);
            axisY.setHasTiltedLabels(false);
            axisY.setTextColor(Color.BLACK);
            axisY.setHasLines(true);
            axisY.setValues(mAxisYValues);

            data.setValueLabelBackgroundAuto(false);
            data.setValueLabelBackgroundEnabled(false);
            data.setValueLabelBackgroundColor(Color.WHITE);
            data.setValueLabelsTextColor(ContextCompat.getColor(mContext, R.color.linechart_point_color));
            data.setAxisXBottom(axisX);
            data.setAxisYLeft(axisY);

        } else {
            data.setAxisXBottom(null);
            data.setAxisYLeft(null);
        }

        data.setBaseValue(Float.NEGATIVE_INFINITY);
        chart.setLineChartData(data);
    }


    /**
     * The last ten offset-adjusted readings in arrival order. The receiver fills it on the main
     * thread, and the disconnectTimer thread reads it.
     */
    private List<Double> temperListTemp = new ArrayList<>();

    /**
     * Opens a session on the server with empty degree and update-time fields. The "result" string
     * goes to HandAddTempAppSuccess, which uses it as tempId only if it is numeric. Failures are
     * only logged, and the session stays local.
     */
    private void addTempApp(Context context, String devId, String userId, String famId,
                            String tempTimeTodegree, String tempCreateTime, String tempUpdateTime) {
        RequestBody formBody = new FormBody.Builder()
                .add("devId", devId)
                .add("userId", userId)
                .add("famId", famId)
                .add("tempTimeTodegree", tempTimeTodegree)
                .add("tempCreateTime", tempCreateTime)
                .add("tempUpdateTime", tempUpdateTime)
                .build();
        GeneralHttpConnector.sendGeneralRequestBody(context, "tempCtrl/addTempApp.do", formBody
                , new GeneralHttpCallBack() {
                    @Override
                    public void onFaile(int errorCode) {
                        Log.e(TAG, "开始测温onFaile: " + errorCode);
                    }

                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            MyHandlerUtils.handSendStringMsg(myHandler, HandAddTempAppSuccess,
                                    jsonObject.getString("result"));
                        } catch (JSONException e) {
                            Log.e(TAG, "onSuccess:开始测温出错 " + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(String error) {
                        Log.e(TAG, "开始测温onError: " + error);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 取最大值和最小值
     */
    private double[] getMaxAndMiniTemper() {
        // temperListTemp keeps its arrival order. Returns {-1, -1} when the buffer is empty.
        double[] minMax = {-1, -1};
        if (temperListTemp.size() > 0) {
            minMax[0] = Collections.min(temperListTemp);
            minMax[1] = Collections.max(temperListTemp);
        }
        return minMax;
    }

    /**
     * 对temper进行差值处理
     */
    private double getAverage() {
        // The step is (max - min) / 10 of the buffered values, e.g. 36.0 and 36.5 give 0.05. -1
        // means the buffer is empty.
        double step = -1.0;
        if (temperListTemp.size() > 0) {
            double min = Collections.min(temperListTemp);
            double max = Collections.max(temperListTemp);
            step = DoubleUtils.divide((new BigDecimal(max).subtract(new BigDecimal(min))).doubleValue(), 10.0);
        }
        return step;
    }

    //获取最新的温度减去前一个温度的差值
    private int getTimperDiff() {
        // Compares the last two entries in arrival order. It returns 1 if the last is lower, 2 if
        // it is equal or higher, and -1 with fewer than two entries.
        if (temperListTemp.size() < 2) {
            return -1;
        }
        // Only the sign of the difference matters. A difference of 0 counts as rising.
        double temper = (new BigDecimal(temperListTemp.get(temperListTemp.size() - 1)).
                subtract(new BigDecimal(temperListTemp.get(temperListTemp.size() - 2)))).doubleValue();
        return temper < 0 ? 1 : 2;
    }

    /**
     * Non-null only between an unplanned disconnect and stopDisconnectTimer.
     */
    private Timer disconnectTimer;

    /**
     * Keeps the display moving during a drop. Starting from the buffer minimum, each second adds
     * or subtracts one step, a tenth of the buffer's range, following the direction of the last
     * two readings. For example, a buffer spanning 36.0 to 36.5 whose last reading rose gives
     * 36.05, 36.10 and so on. refreshUi does not touch the buffer, so step and direction stay
     * fixed, and each value is stored and alarm-checked like a real reading.
     */
    private void startDisconnectTimer() {
        if (disconnectTimer == null) {
            disconnectTimer = new Timer();
        }
        final double[] maxAndMiniTemp = getMaxAndMiniTemper();
        temper = maxAndMiniTemp[0];
        disconnectTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The task stays scheduled while no session runs but produces nothing; an empty
                // buffer or one with fewer than two readings also produces nothing.
                if (!isReceiveData) {
                    return;
                }
                double average = getAverage();
                if (average == -1) {
                    return;
                }
                final int timperDiff = getTimperDiff();
                Log.e("tempdebug", "最低值" + maxAndMiniTemp[0] + "--temper： + " + temper + "---平均值：" + average);
                if (timperDiff == -1) {
                    return;
                }
                if (timperDiff == 1) {
                    temper = DoubleUtils.sub(temper, average);
                } else if (timperDiff == 2) {
                    temper = DoubleUtils.add(temper, average);
                }
                // Formatted with Locale.ROOT so the decimal separator is a dot, which the parsing
                // in refreshUi and MyHandler needs.
                refreshUi(String.format(Locale.ROOT, "%.2f", temper));
            }
        }, 0, 1000);
    }

    /**
     * Cancelling and nulling the field lets the next unplanned disconnect build a fresh Timer.
     */
    private void stopDisconnectTimer() {
        if (disconnectTimer != null) {
            disconnectTimer.cancel();
            disconnectTimer = null;
        }
    }
}
