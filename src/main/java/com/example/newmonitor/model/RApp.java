/*
 * Application entry point that sets up the map SDK, the shared HTTP client and the default
 * title-bar style once per process.
 */
package com.example.newmonitor.model;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;
import com.dalvonor.healthy.BuildConfig;
import com.hjq.bar.TitleBar;
import com.hjq.bar.style.TitleBarLightStyle;
import com.r.http.cn.RHttp;

import java.util.concurrent.TimeUnit;

public class RApp extends Application {
    /**
     * The server root comes from the "healthy.server" system property, falling back to the
     * built-in default when that property is unset.
     */
    public static final String BASE_API = System.getProperty("healthy.server", "http://203.0.113.10:8080/");

    @Override
    public void onCreate() {
        super.onCreate();
        //初始化百度地图SDK
        SDKInitializer.initialize(getApplicationContext());
        // Requests time out after 30 seconds; request logging is on only in debug builds.
        RHttp.Configure.get()
                .timeout(30L)
                .timeUnit(TimeUnit.SECONDS)
                .baseUrl(BASE_API)
                .showLog(BuildConfig.DEBUG)
                .init(this);

        //设置默认样式
        TitleBar.initStyle(new TitleBarLightStyle(this));



    }
}
