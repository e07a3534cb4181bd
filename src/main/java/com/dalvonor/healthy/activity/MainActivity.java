/*
 * Sets up the app's main screen: a pager fed with two fragments and a row of bottom buttons, plus
 * start-up work for the map SDK, crash reporting, the local database, Bluetooth LE and an
 * auto-reconnect service. When the network is available and a user id is stored, onCreate fires
 * three HTTP fetches. Their callbacks write user, family and app-setting data into shared
 * preferences or the family table. The user and family results are routed through MyHandler, so
 * their parsing and broadcasts run on the thread that created it. Bottom-button clicks and pager
 * changes both go through changeBottomButtonState, and lastPageIndex, written only by the pager
 * listener, is read back by onResume and onBackPressed.
 */
package com.dalvonor.healthy.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.baidu.mapapi.SDKInitializer;
import com.clj.fastble.BleManager;
import com.example.newmonitor.model.homeList.activity.HomeListActivity;
import com.example.newmonitor.model.welcome.SharePreferencesUtils;
import com.dalvonor.healthy.R;
import com.dalvonor.healthy.Service.AutoReConnectService;
import com.dalvonor.healthy.Service.TraceServiceImpl;
import com.dalvonor.healthy.adapter.MyFragmentPagerAdapter;
import com.dalvonor.healthy.blebluetooth.BluetoothUtils;
import com.dalvonor.healthy.db.FamilyDao;
import com.dalvonor.healthy.db.SqliteDataHelper;
import com.dalvonor.healthy.entity.AppSetting;
import com.dalvonor.healthy.entity.Family;
import com.dalvonor.healthy.entity.UserInfo;
import com.dalvonor.healthy.fragment.DoctorFragment;
import com.dalvonor.healthy.fragment.InsuranceFragment;
import com.dalvonor.healthy.fragment.MineFragment;
import com.dalvonor.healthy.fragment.NewTempFragment;
import com.dalvonor.healthy.fragment.TemperatureFragment;
import com.dalvonor.healthy.fragment.WeatherFragment;
import com.dalvonor.healthy.https.GeneralHttpCallBack;
import com.dalvonor.healthy.https.GeneralHttpConnector;
import com.dalvonor.healthy.utils.BroadcastUtil;
import com.dalvonor.healthy.utils.LocationUtils;
import com.dalvonor.healthy.utils.MyDateUtils;
import com.dalvonor.healthy.utils.MyHandlerUtils;
import com.dalvonor.healthy.utils.MyToaskUtils;
import com.dalvonor.healthy.utils.NetManagerUtils;
import com.dalvonor.healthy.utils.ServiceUtil;
import com.dalvonor.healthy.utils.SharedPreferencesUtils;
import com.dalvonor.healthy.utils.SomeUtil;
import com.dalvonor.healthy.views.MyViewPager;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TargetApi(M) covers the runtime-permission calls below (checkSelfPermission, requestPermissions,
 * shouldShowRequestPermissionRationale), which exist only from API 23; the annotation quiets lint
 * but adds no version check of its own.
 */
@TargetApi(Build.VERSION_CODES.M)
public class MainActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Always this activity; used as the context for requests, dialogs, toasts, broadcasts and the
     * family table.
     */
    private Context mContext;
    /**
     * Read only by handler case 1, which dismisses it when it is non-null and showing, so a null
     * dialog is tolerated there.
     */
    private AlertDialog loadingDialog;
    private FragmentManager manager;
    private MyFragmentPagerAdapter fragmentPagerAdapter;
    /**
     * The order of this list fixes the pager positions: newTempFragment at 0 and mineFragment at
     * 1.
     */
    private ArrayList<Fragment> fragmentList;
    private MyViewPager viewPagerMain;
    private NewTempFragment newTempFragment;
    private InsuranceFragment insuranceFragment;
    private DoctorFragment doctorFragment;
    private TemperatureFragment temperatureFragment;
    private WeatherFragment weatherFragment;
    private MineFragment mineFragment;
    private RelativeLayout relayout_temperature,
            relayout_electrocardio,
            relayout_weather,
            relayout_shop,
            relayout_doctor,
            relayout_mine,
            relayout_insurance;
    private TextView tv_temperature,
            tv_electrocardio,
            tv_weather,
            tv_family,
            tv_doctor,
            tv_mine,
            tv_insurance;
    private ImageView iv_temperature,
            iv_electrocardio,
            iv_weather,
            iv_family,
            iv_doctor,
            iv_mine,
            iv_insurance;
    /**
     * getFamResult and getUserInfoResult keep the last "result" string from the family and user
     * fetches; they are written inside the HTTP callbacks just before being handed to myHandler.
     */
    private String getFamResult = "", getUserInfoResult;
    /**
     * These ids are shared by the bottom buttons, the pager position and changeBottomButtonState;
     * 0 and 1 match the order of fragmentList, so TemperatureIndex shows NewTempFragment and
     * MineIndex shows MineFragment.
     */
    private final int TemperatureIndex = 0;//体温页面标示
    private final int WeatherIndex = 2;//天气页面标示
    private final int InsuranceIndex = 3;
    private final int MineIndex = 1;//我索引
    private final int ShopIndex = 10;//家人索引
    private final int DoctorIndex = 11;
    /**
     * Created in onCreate, so it binds to the main thread's Looper, and messages posted from the
     * HTTP callbacks are handled there.
     */
    private MyHandler myHandler;
    /**
     * Written only in onPageSelected, so it always holds the last position the pager reported, not
     * a button id such as DoctorIndex.
     */
    private int lastPageIndex = 0;
    private SharedPreferencesUtils preferencesUtils;
    /**
     * onActivityResult acts on these codes only when the result is RESULT_OK; any other code or
     * result is ignored.
     */
    private final int GoToPorsonalRequestCode = 2;
    private final int GoToSettingRequestCode = 5;
    private final int GoToAddMemberRequestCode = 6;
    /**
     * The same value must be passed to requestPermissions and matched in
     * onRequestPermissionsResult, or the grant check there never runs.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initView, because every findViewById there would
        // otherwise return null.
        setContentView(R.layout.activity_main);
        // A failure in the map SDK start-up is only printed, so the rest of onCreate still runs.
        try {
            SDKInitializer.initialize(getApplicationContext());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        mContext = this;
        preferencesUtils = new SharedPreferencesUtils(mContext);
        // Must exist before the fetches below, since their callbacks post results to it.
        myHandler = new MyHandler();
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        getSupportActionBar().hide();//隐藏标题栏
        //一些控件初始化
        initView();
        //初始化数据库
        SqliteDataHelper.getHelper(mContext).initDatabase();
        //获取定位权限
        LocationUtils.accessPermissionsGetLocations(mContext);
        //初始化蓝牙设备
        BleManager.getInstance().init(getApplication());
        BluetoothUtils.setScanRule(5 * 1000);
        // Configured after init above: logging on, one reconnect attempt after 3000 ms, and a 10 *
        // 1000 = 10000 ms operation timeout.
        BleManager.getInstance()
                .enableLog(true)
                .setReConnectCount(1, 3000)
                .setOperateTimeout(10 * 1000);

        // Both conditions are needed; with no network or an empty stored id, no fetch is made and
        // preferences keep their earlier values. The three requests are independent and may
        // complete in any order.
        if (NetManagerUtils.isNetworkAvalible(mContext) && !preferencesUtils.getUserId().isEmpty()) {
            //更新成员信息
            getUserByUserId(mContext, preferencesUtils.getUserId());
            //更新家人信息
            selFamilyUserByUserId(mContext, preferencesUtils.getUserId());
            //设置信息
            selSettingApp(mContext, preferencesUtils.getUserId());
        }

        //启动自动重连服务
        ServiceUtil.startService(this, new Intent(mContext, AutoReConnectService.class));

        // Statistics debug output is turned off before lifecycle tracking is registered for the
        // whole application.
        StatConfig.setDebugEnable(false);
        StatService.registerActivityLifecycleCallbacks(this.getApplication());
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Restores the highlight for the page last shown, which matters after coming back from
            // HomeListActivity: the doctor button was lit on the way out, but lastPageIndex still
            // holds the earlier page. Any exception is only logged.
            changeBottomButtonState(lastPageIndex);
        } catch (Exception e) {
            Log.e("main", "mainactivity---onResume: 出错" + e.getMessage());
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.e("dev_user", "MainActivity-->onDestroy()");
        // The trace service is stopped before the Bluetooth disconnect; the disconnect is wrapped
        // so a failure there cannot keep super.onDestroy from running.
        TraceServiceImpl.stopService();
        try {
            BleManager.getInstance().disconnectAllDevice();
        } catch (Exception e) {
            Log.e("main", "onDestroy: " + e.getMessage());
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are dropped for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case GoToPorsonalRequestCode:
                    // Passes the personal-page result on to mineFragment so it can refresh its own
                    // views.
                    mineFragment.onActivityResult(requestCode, resultCode, data);
                    break;
                case GoToSettingRequestCode:
                    // After a settings change, the index screen is started and this activity is
                    // finished, so the main screen is rebuilt from scratch.
                    startActivity(new Intent(mContext, IndexActivity.class));
                    finish();
                    break;
                case GoToAddMemberRequestCode:
                    // A newly added member is picked up by fetching the whole family list again,
                    // which replaces the cached table.
                    selFamilyUserByUserId(mContext, preferencesUtils.getUserId());
                    break;
            }
        }
    }

    /**
     * 获取设置信息
     *
     * @param userId
     */
    private void selSettingApp(final Context context, String userId) {
        // Unlike the two other fetches, this one checks the id itself; a null or empty id sends no
        // request.
        if (userId != null && !userId.isEmpty()) {
            GeneralHttpConnector.sendGeneralRequestBody(context, "settingCtrl/selSettingApp.do",
                    new FormBody.Builder().add("userId", userId).build(), new GeneralHttpCallBack() {
                        @Override
                        public void onFaile(int code) {
                            Log.e("main", "selSettingApp---onFaile: code==" + code);
                        }

                        @Override
                        public void onSuccess(String sucessResultJson) {
                            try {
                                // The "result" field is applied straight away inside the callback
                                // rather than through myHandler; a body without that field raises
                                // JSONException, which is only printed.
                                JSONObject jo = new JSONObject(sucessResultJson);
                                analyzeAppSettingJson(jo.getString("result"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(String exectionMess) {
                            Log.e("main", "onError: exectionMess==" + exectionMess);
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }

    }

    /**
     * 设置信息JSon的分析
     *
     * @param jsonStr
     */
    private void analyzeAppSettingJson(String jsonStr) {
        try {
            // Any exception, including one from a null parsed object, is caught below. Because the
            // setters run in order, a failure partway through leaves the earlier values written
            // and the later ones unchanged.
            AppSetting appSetting = SomeUtil.getObj(jsonStr, AppSetting.class);
            //修改数据
            preferencesUtils.setTemperatureUnit(appSetting.getSetTempmode());//温度单位
            preferencesUtils.setHeightWarnTemp(appSetting.getSetHighTempAlarm());//高温预警值
            preferencesUtils.setLowWarnTemp(appSetting.getSetLowTempAlarm());//低温预警值

            preferencesUtils.setAlarmPromptTone(appSetting.getSetAlarmPromptTone());//预警提示音
            preferencesUtils.setAlarmVibrationPrompt(appSetting.getSetAlarmVibrationPrompt());//预警振动提示
            preferencesUtils.setEndPromptTone(appSetting.getSetEndPromptTone());//结束提示音
            preferencesUtils.setEndVibrationPrompt(appSetting.getSetEndVibrationPrompt());//结束振动提示

            preferencesUtils.setAutoShutdownTemp(appSetting.getSetAutoShutLowest());//自动关机最低温

        } catch (Exception e) {
            Log.e("main", "analyzeJson: e==" + e.getMessage());
        }
    }

    /**
     * 获取家人信息
     *
     * @param context
     * @param userId
     */
    public void selFamilyUserByUserId(final Context context, String userId) {
        // Posts userId as a form field; each failure path also writes a log entry to the server
        // with the user code and the current time.
        GeneralHttpConnector.sendGeneralRequestBody(context, "familyCtrl/selFamilyUserByUserId.do",
                new FormBody.Builder().add("userId", userId).build(), new GeneralHttpCallBack() {
                    @Override
                    public void onFaile(int code) {
                        Log.e("main", "selFamilyUserByUserId---onFaile: " + code);
                        //添加异常日志
                        GeneralHttpConnector.addLogApp(context, preferencesUtils.getUserCode(), "selFamilyUserByUserId--onFaile==" + code, MyDateUtils.getDateTimeNow(""));
                    }

                    @Override
                    public void onSuccess(String sucessResultJson) {
                        try {
                            JSONObject jo = new JSONObject(sucessResultJson);
                            // The raw "result" string is stored and passed to myHandler as message
                            // 2, which calls analyzeJson, so the table update runs on the
                            // handler's thread.
                            getFamResult = jo.getString("result");
                            MyHandlerUtils.handSendStringMsg(myHandler, 2, getFamResult);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            //添加异常日志
                            GeneralHttpConnector.addLogApp(context, preferencesUtils.getUserCode(), "selFamilyUserByUserId出错：" + e.getMessage(), MyDateUtils.getDateTimeNow(""));
                        }
                    }

                    @Override
                    public void onError(String exectionMess) {
                        Log.e("main", "selFamilyUserByUserId--onError: " + exectionMess);
                        //添加异常日志
                        GeneralHttpConnector.addLogApp(context, preferencesUtils.getUserCode(), "selFamilyUserByUserId错误：" + exectionMess, MyDateUtils.getDateTimeNow(""));
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 获取用户信息
     *
     * @param context
     * @param userId
     */
    public void getUserByUserId(final Context context, String userId) {
        // Same request pattern as the family fetch, but the result goes out as message 4, where
        // sentinel strings are filtered out before dealwithLoginReslut sees it.
        GeneralHttpConnector.sendGeneralRequestBody(context, "userCtrl/getUserByUserId.do",
                new FormBody.Builder().add("userId", userId).build(), new GeneralHttpCallBack() {
                    @Override
                    public void onFaile(int code) {
                        Log.e("main", "getUserByUserId---onFaile: " + code);
                        //添加异常日志
                        GeneralHttpConnector.addLogApp(context, preferencesUtils.getUserCode(), "getUserByUserId--onFaile==" + code, MyDateUtils.getDateTimeNow(""));
                    }

                    @Override
                    public void onSuccess(String sucessResultJson) {
                        try {
                            JSONObject jo = new JSONObject(sucessResultJson);
                            // A body without a "result" field lands in the JSONException branch
                            // and is reported only through addLogApp.
                            getUserInfoResult = jo.getString("result");
                            MyHandlerUtils.handSendStringMsg(myHandler, 4, getUserInfoResult);

                        } catch (JSONException e) {
                            //添加异常日志
                            GeneralHttpConnector.addLogApp(context, preferencesUtils.getUserCode(), "getUserByUserId出错：" + e.getMessage(), MyDateUtils.getDateTimeNow(""));
                        }
                    }

                    @Override
                    public void onError(String exectionMess) {
                        Log.e("main", "getUserByUserId---onError: " + exectionMess);
                        //添加异常日志
                        GeneralHttpConnector.addLogApp(context, preferencesUtils.getUserCode(), "getUserByUserId错误：" + exectionMess, MyDateUtils.getDateTimeNow(""));
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 返回登录信息处理
     *
     * @param jsonStr
     */
    public void dealwithLoginReslut(String jsonStr) {
        // Reached only after handler case 4 has ruled out the error strings; if parsing yields
        // null, nothing is stored and no broadcast is sent.
        UserInfo person = SomeUtil.getObj(jsonStr, UserInfo.class);
        if (person != null) {
            //修改为最近登陆
            preferencesUtils.setLastLoginTime(MyDateUtils.getDateTimeNow(null));
            //先处理信息,保存到本地
            preferencesUtils.setUserPhone(person.getPhone());
            preferencesUtils.setPassword(person.getUserPassword());
            // The numeric id is stored as a string, which is the form the rest of this class reads
            // back with getUserId.
            preferencesUtils.setUserId(String.valueOf(person.getUserId()));
            preferencesUtils.setUserName(person.getUserName());
            preferencesUtils.setUserBirthday(person.getUserBirthday());
            preferencesUtils.setUserEmail(person.getUserEmail());
            preferencesUtils.setUserIcon(person.getUserIcon());
            preferencesUtils.setUserPhoneModel(person.getUserPhoneModel());
            preferencesUtils.setUserCreateTime(person.getUserCreateTime());
            // The grid phone is stored and then broadcast under "SetGridBrocast" with key "grid",
            // so listeners receive the new value without reading preferences.
            preferencesUtils.setGridPhone(person.getGridPhone());
            //网格管理员变更
            BroadcastUtil.sendBrocastPutValue(MainActivity.this, "SetGridBrocast", "grid", person.getGridPhone(), "", "");
        }
    }

    /**
     * 解析获取家人列表的信息
     *
     * @param jsonStr
     */
    public void analyzeJson(String jsonStr) {
        // "HasNoFamily" leaves the cached table and the home page untouched; every other string is
        // treated as a JSON list.
        if (!"HasNoFamily".equals(jsonStr))//有家人信息的话，进行数据的缓存
        {
            try {
                // Parsing comes first, so malformed JSON throws before anything is deleted and the
                // old cache survives. Only after a successful parse is the table cleared, refilled
                // and the home page notified.
                ArrayList<Family> tempFmlist = (ArrayList<Family>) SomeUtil.getObjList(jsonStr, Family.class);
                //1.清除原有该用户的家庭信息
                FamilyDao.deleteFamily(mContext, "");
                //2.在插入现有的家庭信息
                FamilyDao.insertAllFamily(mContext, tempFmlist);
                //通知首页更新家人数据
                BroadcastUtil.sendBrocast(mContext, "com.dalvonor.healthy.DownloadFamilyFinishBroadcast");
            } catch (Exception e) {
                // Errors from parsing, the delete, the insert or the broadcast are only logged; a
                // failure after the delete can leave the table partly filled.
                Log.e("main", "analyzeJson: " + e.getMessage());
            }
        }
    }


    /**
     * 初始化控件
     */
    public void initView() {
        // Every view used by changeBottomButtonState is looked up here; initView must run before
        // onResume, or the highlight calls hit null views.
        viewPagerMain = findViewById(R.id.viewPagerMain);
        relayout_temperature = findViewById(R.id.relayout_temperature);
        relayout_electrocardio = findViewById(R.id.relayout_electrocardio);
        relayout_weather = findViewById(R.id.relayout_weather);
        // The shop field is bound to the family layout id, and its label and icon are tv_family
        // and iv_family.
        relayout_shop = findViewById(R.id.relayout_family);
        relayout_doctor = findViewById(R.id.relayout_doctor);
        relayout_mine = findViewById(R.id.relayout_mine);
        relayout_insurance = findViewById(R.id.relayout_insurance);

        tv_temperature = findViewById(R.id.tv_temperature);
        tv_electrocardio = findViewById(R.id.tv_electrocardio);
        tv_weather = findViewById(R.id.tv_weather);
        tv_family = findViewById(R.id.tv_family);
        tv_doctor = findViewById(R.id.tv_doctor);
        tv_mine = findViewById(R.id.tv_mine);
        tv_insurance = findViewById(R.id.tv_insurance);

        iv_doctor = findViewById(R.id.iv_doctor);

        iv_temperature = findViewById(R.id.iv_temperature);
        iv_electrocardio = findViewById(R.id.iv_electrocardio);
        iv_weather = findViewById(R.id.iv_weather);
        iv_family = findViewById(R.id.iv_family);
        iv_mine = findViewById(R.id.iv_mine);
        iv_insurance = findViewById(R.id.iv_insurance);


        //设置底部按钮
        relayout_temperature.setOnClickListener(new BottomButtonClick(TemperatureIndex));
        // Each button carries its own index; most of them switch pages, and the doctor button
        // starts an activity instead.
        relayout_weather.setOnClickListener(new BottomButtonClick(WeatherIndex));
        relayout_mine.setOnClickListener(new BottomButtonClick(MineIndex));
        relayout_insurance.setOnClickListener(new BottomButtonClick(InsuranceIndex));

        //设置滑动监听事件
        viewPagerMain.addOnPageChangeListener(new MyOnPagerChange());

        //"家人"的监听
        relayout_shop.setOnClickListener(new BottomButtonClick(ShopIndex));
        //医生
        relayout_doctor.setOnClickListener(new BottomButtonClick(DoctorIndex));
        //初始化碎片
        temperatureFragment = new TemperatureFragment();
        // All six fragments are created, but only newTempFragment and mineFragment are given to
        // the adapter; the others are still referenced by onBackPressed.
        mineFragment = new MineFragment();
        weatherFragment = new WeatherFragment();
        newTempFragment = new NewTempFragment();
        insuranceFragment = new InsuranceFragment();
        doctorFragment = new DoctorFragment();
        manager = getSupportFragmentManager();
        fragmentList = new ArrayList<>();
        // Adding in this order makes position 0 the temperature page and position 1 the mine page,
        // matching TemperatureIndex and MineIndex.
        fragmentList.add(newTempFragment);
        fragmentList.add(mineFragment);
        fragmentPagerAdapter = new MyFragmentPagerAdapter(manager, fragmentList);
        viewPagerMain.setAdapter(fragmentPagerAdapter);
        viewPagerMain.setOffscreenPageLimit(0);
        // Passing false jumps to page 0 with no scroll animation.
        viewPagerMain.setCurrentItem(0, false);
        viewPagerMain.setCanSlide(false);//设置不能滑动
        // After this, the only bottom buttons that both have a listener and are not hidden here
        // are temperature, mine and doctor.
        relayout_shop.setVisibility(View.GONE);
        relayout_weather.setVisibility(View.GONE);
        relayout_insurance.setVisibility(View.GONE);
    }

    /**
     * 改变按钮状体
     *
     * @param index
     */
    public void changeBottomButtonState(int index) {
        // Each case turns one label green, swaps its icon to the active drawable, and grays the
        // other five labels and icons. For example, index 1 makes tv_mine green and shows
        // menu_icon_wode2 while iv_temperature gets the gray wenduhui icon. The electrocardio
        // views are never touched, and an unknown index such as 7 falls to default, leaving the
        // current state as it is.
        switch (index) {
            case TemperatureIndex:
                tv_temperature.setTextColor(ContextCompat.getColor(mContext, R.color.green));
                tv_weather.setTextColor(ContextCompat.getColor(mContext, R.color.gray_text));
                tv_mine.setTextColor(ContextCompat.getColor(mContext, R.color.gray_text));
                tv_family.setTextColor(ContextCompat.getColor(mContext, R.color.gray_text));
                tv_doctor.setTextColor(ContextCompat.getColor(mContext, R.color.gray_text));
                tv_insurance.setTextColor(ContextCompat.getColor(mContext, R.color.gray_text));

                iv_temperature.setImageResource(R.mipmap.mennu_icon_wendu);
                iv_mine.setImageResource(R.mipmap.menu_icon_wode);
                iv_weather.setImageResource(R.mipmap.weather_nor);
                iv_family.setImageResource(R.mipmap.mennu_icon_shophui);
                iv_doctor.setImageResource(R.mipmap.menu_icon_monitoring);
                iv_insurance.setImageResource(R.mipmap.insurance_hui);
                break;
            case MineIndex:
                tv_temperature.setTextColor(ContextCompat.getColor(mContext, R.color.gray_text));
                tv_mine.setTextColor(ContextCompat.getColor(mContext, R.color.green));
                tv_doctor.setTextColor(ContextCompat.getColor(mContext, R.color.gray_text));
                tv_family.setTextColor(ContextCompat.getColor(mContext, R.color.gray_text));
                tv_weather.setTextColor(ContextCompat.getColor(mContext, R.color.gray_text));
                tv_insurance.setTextColor(ContextCompat.getColor(mContext, R.color.gray_text));

                iv_temperature.setImageResource(R.mipmap.mennu_icon_wenduhui);
                iv_mine.setImageResource(R.mipmap.menu_icon_wode2);
                iv_weather.setImageResource(R.mipmap.weather_nor);
                iv_family.setImageResource(R.mipmap.mennu_icon_shophui);
                iv_doctor.setImageResource(R.mipmap.menu_icon_monitoring);
                iv_insurance.setImageResource(R.mipmap.insurance_hui);
                break;
            case WeatherIndex:
                tv_temperature.setTextColor(ContextCompat.getColor(mContext, R.color.gray_text));
                tv_mine.setTextColor(ContextCompat.getColor(mContext, R.color.gray_text));
                tv_doctor.setTextColor(ContextCompat.getColor(mContext, R.color.gray_text));
                tv_family.setTextColor(ContextCompat.getColor(mContext, R.color.gray_text));
                tv_weather.setTextColor(ContextCompat.getColor(mContext, R.color.green));
                tv_insurance.setTextColor(ContextCompat.getColor(mContext, R.color.gray_text));

                iv_temperature.setImageResource(R.mipmap.mennu_icon_wenduhui);
                iv_mine.setImageResource(R.mipmap.menu_icon_wode);
                iv_weather.setImageResource(R.mipmap.weather_click);
                iv_family.setImageResource(R.mipmap.mennu_icon_shophui);
                iv_doctor.setImageResource(R.mipmap.menu_icon_monitoring);
                iv_insurance.setImageResource(R.mipmap.insurance_hui);
                break;
            case InsuranceIndex:
                tv_temperature.setTextColor(ContextCompat.getColor(mContext, R.color.gray_text));
                tv_mine.setTextColor(ContextCompat.getColor(mContext, R.color.gray_text));
                tv_family.setTextColor(ContextCompat.getColor(mContext, R.color.gray_text));
                tv_doctor.setTextColor(ContextCompat.getColor(mContext, R.color.gray_text));
                tv_weather.setTextColor(ContextCompat.getColor(mContext, R.color.gray_text));
                tv_insurance.setTextColor(ContextCompat.getColor(mContext, R.color.green));

                iv_temperature.setImageResource(R.mipmap.mennu_icon_wenduhui);
                iv_mine.setImageResource(R.mipmap.menu_icon_wode);
                iv_weather.setImageResource(R.mipmap.weather_nor);
                iv_family.setImageResource(R.mipmap.mennu_icon_shophui);
                iv_doctor.setImageResource(R.mipmap.menu_icon_monitoring);
                iv_insurance.setImageResource(R.mipmap.insurance_lv);
                break;
            case ShopIndex:
                tv_temperature.setTextColor(ContextCompat.getColor(mContext, R.color.gray_text));
                tv_family.setTextColor(ContextCompat.getColor(mContext, R.color.green));
                tv_mine.setTextColor(ContextCompat.getColor(mContext, R.color.gray_text));
                tv_doctor.setTextColor(ContextCompat.getColor(mContext, R.color.gray_text));
                tv_weather.setTextColor(ContextCompat.getColor(mContext, R.color.gray_text));
                tv_insurance.setTextColor(ContextCompat.getColor(mContext, R.color.gray_text));

                iv_temperature.setImageResource(R.mipmap.mennu_icon_wenduhui);
                iv_family.setImageResource(R.mipmap.mennu_icon_shop);
                iv_mine.setImageResource(R.mipmap.menu_icon_wode);
                iv_doctor.setImageResource(R.mipmap.menu_icon_monitoring);
                iv_weather.setImageResource(R.mipmap.weather_nor);
                iv_insurance.setImageResource(R.mipmap.insurance_hui);
                break;
            case DoctorIndex:
                tv_temperature.setTextColor(ContextCompat.getColor(mContext, R.color.gray_text));
                tv_family.setTextColor(ContextCompat.getColor(mContext, R.color.gray_text));
                tv_doctor.setTextColor(ContextCompat.getColor(mContext, R.color.green));
                tv_mine.setTextColor(ContextCompat.getColor(mContext, R.color.gray_text));
                tv_weather.setTextColor(ContextCompat.getColor(mContext, R.color.gray_text));
                tv_insurance.setTextColor(ContextCompat.getColor(mContext, R.color.gray_text));

                iv_temperature.setImageResource(R.mipmap.mennu_icon_wenduhui);
                iv_family.setImageResource(R.mipmap.mennu_icon_shophui);
                iv_doctor.setImageResource(R.mipmap.menu_icon_monitoring_click);
                iv_mine.setImageResource(R.mipmap.menu_icon_wode);
                iv_weather.setImageResource(R.mipmap.weather_nor);
                iv_insurance.setImageResource(R.mipmap.insurance_hui);
                break;
            default:
                break;
        }
    }

    /********************************************************************/
    //内部类
    //底部按钮的点击事件
    class BottomButtonClick implements View.OnClickListener {
        /**
         * The id this button stands for; it is used both for the highlight and as the pager
         * position.
         */
        int index;

        public BottomButtonClick(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            //改变底部状态
            changeBottomButtonState(index);
            // The doctor button writes "0" under "typelogin" in the other preference store before
            // opening HomeListActivity. The pager does not move, so lastPageIndex keeps the
            // previous page, and onResume later restores that page's highlight.
            if (index == DoctorIndex) {
                SharePreferencesUtils.setString(mContext, "typelogin", "0");
                Intent intent = new Intent(mContext, HomeListActivity.class);
                startActivity(intent);
            } else {
                //切换页面
                viewPagerMain.setCurrentItem(index, false);
            }


        }
    }

    /**
     * Only onPageSelected acts: it updates the highlight and is the sole writer of lastPageIndex.
     * It is triggered by setCurrentItem from the buttons, because swiping is turned off.
     */
    class MyOnPagerChange implements ViewPager.OnPageChangeListener {
        /**
         * 当滑动状态改变时调用
         *
         * @param state
         */
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        /**
         * 当前页面被滑动时调用
         *
         * @param position             表示这次被滑动的是第position个页面
         * @param positionOffset       当前页面偏移的百分比
         * @param positionOffsetPixels 当前页面偏移的像素位置
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * 当新的页面被选中时调用
         *
         * @param position
         */
        @Override
        public void onPageSelected(int position) {
            //改变底部状态
            changeBottomButtonState(position);
            //记录上一次的页面标识
            lastPageIndex = position;
        }
    }

    //handler，发送验证码信息，发送家人信息
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Message codes: 1 closes the loading dialog, 2 carries the family JSON, 3 carries
            // toast text, and 4 carries the user result; any other code is ignored.
            switch (msg.what) {
                // Both checks are needed, since the dialog may never have been created or may
                // already be closed.
                case 1:
                    if (loadingDialog != null) {
                        if (loadingDialog.isShowing())
                            loadingDialog.dismiss();
                    }
                    break;
                case 2://获取家人列表成功，进行json的数据分析
                    analyzeJson(msg.obj.toString());
                    break;
                case 3://错误信息
                    MyToaskUtils.showCenterToask(mContext, msg.obj.toString());
                    break;
                case 4://获取用户信息后进行的处理
                    // Each of these four exact strings produces a top toast, and the user data is
                    // not touched. Anything else is trimmed and parsed as user JSON.
                    if ("PassError".equals(msg.obj.toString())) {
                        MyToaskUtils.showTopToask(mContext, getString(R.string.password_error));
                    } else if ("HasNotRegister".equals(msg.obj.toString())) {
                        MyToaskUtils.showTopToask(mContext, getString(R.string.the_account_is_not_registered_please_register_first));
                    } else if ("CodeError".equals(msg.obj.toString())) {
                        MyToaskUtils.showTopToask(mContext, getString(R.string.check_code_error));
                    } else if ("CodeTimeOut".equals(msg.obj.toString())) {
                        MyToaskUtils.showTopToask(mContext, getString(R.string.check_code_is_out_of_date_please_get_it_again));
                    } else {//保存一些基本的用户信息
                        dealwithLoginReslut(msg.obj.toString().trim());
                    }
                    break;
            }
        }
    }

    /**
     * 响应权限问题回弹，检查权限是否全部授权
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for code 124 are checked; other request codes pass straight through after
        // the super call.
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {

                // All four entries start as granted, so permissions left out of this request
                // cannot trigger the toast. The real results then overwrite them. For example, if
                // only location and storage were requested and storage was denied, the storage
                // entry becomes denied and the toast is shown.
                Map<String, Integer> perms = new HashMap<>();
                // Initial
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
                // Fill with actual results from user
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Check for ACCESS_FINE_LOCATION
                if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        || perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        || perms.get(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                        || perms.get(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    // A single short toast covers any denial; nothing is retried here.
                    Toast.makeText(MainActivity.this, R.string.some_permission_denied, Toast.LENGTH_SHORT).show();
                }
            }
            break;
        }

    }

    /**
     * 检查地理位置权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestLocationAndStoragePermissions() {


        // permissionsNeeded gathers readable names for the rationale text, and permissionsList
        // gathers the permission strings to request; addPermission fills the second list.
        List<String> permissionsNeeded = new ArrayList<String>();

        final List<String> permissionsList = new ArrayList<String>();
        // A false return adds "GPS" or the read-and-write string to the names shown to the user.
        if (!addPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION))
            permissionsNeeded.add("GPS");
        if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            permissionsNeeded.add(getString(R.string.read_and_write));

        // Nothing happens when both permissions are already granted, because the list of
        // permissions to request is then empty.
        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                // Need Rationale
                String message = getString(R.string.you_need_to_allow_the_following_permissions) + permissionsNeeded.get(0);
                // The names are joined with ", " after the prefix; with both missing, the message
                // reads the prefix plus "GPS, " plus the read-and-write string.
                for (int i = 1; i < permissionsNeeded.size(); i++)
                    message = message + ", " + permissionsNeeded.get(i);
                // Confirming sends one request for every missing permission; Cancel has no
                // listener, so the dialog just closes and nothing is requested.
                showMessageOKCancel(message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                                        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                            }
                        });
                // Returning here stops the direct request below from running as well, so the
                // system dialog appears only after the user confirms.
                return;
            }
            // Reached when permissions are missing but no names were collected, and the request is
            // made with no explanation dialog.
            requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                    REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean addPermission(List<String> permissionsList, String permission) {
        // Returns false only when the permission is missing and no rationale is to be shown. It
        // adds the permission to the list whenever it is missing. Cases: already granted gives
        // true and nothing is added; missing with a rationale adds it and returns true; missing
        // without a rationale adds it and returns false.
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        // The negative button has no listener, so tapping it only closes the dialog.
        new AlertDialog.Builder(mContext)
                .setMessage(message)
                .setPositiveButton(getString(R.string.ok), okListener)
                .setNegativeButton(getString(R.string.cancel), null)
                .create()
                .show();
    }

    /********************************
     * 退出事件*******************************************************************************
     */

    /**
     * back事件
     */
    @Override
    public void onBackPressed() {
        // Checked against lastPageIndex, so these branches run only when the pager last reported
        // that position. A fragment that can still step back in its web view handles the press,
        // and the activity stays open.
        if (lastPageIndex == InsuranceIndex) {
            if (insuranceFragment.isFragmentBack()) {
                insuranceFragment.doBackWebView();
                return;
            }
        } else if (lastPageIndex == DoctorIndex) {
            if (doctorFragment.isFragmentBack()) {
                doctorFragment.doBackWebView();
                return;
            }
        }
        // A signed-in user must confirm before the app closes; with no stored id, the activity
        // finishes at once.
        if (preferencesUtils.getUserId() != null && !preferencesUtils.getUserId().isEmpty()) {
            showAskSignOutDialog(mContext);
        } else {
            this.finish();
        }
    }

    /**
     * 提问自定义弹出框（退出应用）
     *
     * @param context
     */
    public void showAskSignOutDialog(final Context context) {
        String askWord = getString(R.string.do_you_want_to_quit_the_application);
        //设置标题
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The title is a custom TextView: padding is in pixels, setTextSize(22) is in scaled
        // pixels, and the text is centred in a fixed blue colour.
        TextView tv = new TextView(context);
        tv.setPadding(10, 40, 10, 30);// 设置偏移
        tv.setGravity(Gravity.CENTER);// 设置字体居中
        tv.setText(getString(R.string.reminder));// 设置内容
        tv.setTextColor(Color.parseColor("#33B5E5"));
        tv.setTextSize(22);
        builder.setCustomTitle(tv);
        builder.setMessage(askWord);
        builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirm closes the dialog and then finishes this activity; Cancel has no
                // listener and only closes the dialog.
                dialog.dismiss();
                MainActivity.this.finish();
            }

        }).setNegativeButton(getString(R.string.cancel), null);
        builder.create().show();
    }
}
