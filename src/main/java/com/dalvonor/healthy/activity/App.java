/*
 * Runs once when the process starts and sets up app-wide services. These are statistics tracking,
 * logging to file, crash handling, the map SDK, the HTTP client with its base address, title bar
 * styling, a keep-alive service, a started MusicService and the popup colour.
 */
package com.dalvonor.healthy.activity;

import android.app.Application;
import android.content.Intent;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mobstat.StatService;
import com.clj.fastble.utils.BleLog;
import com.hjq.bar.TitleBar;
import com.hjq.bar.style.TitleBarLightStyle;
import com.dalvonor.healthy.BuildConfig;
import com.dalvonor.healthy.R;
import com.dalvonor.healthy.Service.MusicService;
import com.dalvonor.healthy.Service.TraceServiceImpl;
import com.dalvonor.healthy.utils.CrashHandler;
import com.dalvonor.healthy.utils.LogToFile;
import com.dalvonor.healthy.utils.ServiceUtil;
import com.lxj.xpopup.XPopup;
import com.r.http.cn.RHttp;
import com.xdandroid.hellodaemon.DaemonEnv;

import java.util.concurrent.TimeUnit;

/**
 * @Describe Application
 */
public class App extends Application {
    /**
     * The server base address comes from the system property "healthy.server" and falls back to
     * the built-in default when that property is unset. RHttp is configured with it below.
     */
    public static final String BASE_API = System.getProperty("healthy.server", "http://203.0.113.10:8080/");
    @Override
    public void onCreate() {
        //百度统计
        StatService.setDebugOn(false);
        StatService.setAppKey("YOUR_BAIDU_STAT_APP_KEY");
        StatService.setStartType(true);
        StatService.autoTrace(this);
        super.onCreate();

        // BLE library logging is on in every build, while HTTP logging below follows
        // BuildConfig.DEBUG. The HTTP client uses a 60-second timeout.
        BleLog.isPrint = true;
        LogToFile.init(this);
        CrashHandler.getInstance().init(this);

        //百度地图sdk
        SDKInitializer.initialize(getApplicationContext());
        //个人http基础封装
        RHttp.Configure.get()
                .timeout(60L)
                .timeUnit(TimeUnit.SECONDS)
                .baseUrl(BASE_API)
                .showLog(BuildConfig.DEBUG)
                .init(this);
        //标题栏初始化
        TitleBar.initStyle(new TitleBarLightStyle(this));
        //后台保活
        DaemonEnv.initialize(this, TraceServiceImpl.class, 360000);
        TraceServiceImpl.sShouldStopService = false;
        DaemonEnv.startServiceMayBind(TraceServiceImpl.class);

        Intent intent = new Intent(this, MusicService.class);
        // MusicService is started through ServiceUtil from the application every time the process
        // starts.
        ServiceUtil.startService(this, intent);

        XPopup.setPrimaryColor(getResources().getColor(R.color.green));
    }
}
