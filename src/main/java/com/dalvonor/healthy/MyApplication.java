/*
 * Runs once per process start to configure shared libraries before any component uses them: the
 * Baidu map SDK, the RHttp client (30-second timeout, the base address below, logging only in
 * debug builds) and a light TitleBar style.
 */
package com.dalvonor.healthy;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;
import com.hjq.bar.TitleBar;
import com.hjq.bar.style.TitleBarLightStyle;
import com.r.http.cn.RHttp;

import java.util.concurrent.TimeUnit;

public class MyApplication extends Application {


    /**
     * Read from the healthy.server system property, otherwise a fixed default server address.
     */
    public static final String BASE_API = System.getProperty("healthy.server", "http://203.0.113.10:8080/");
    @Override
    public void onCreate() {
        super.onCreate();
        /***
         * 初始化地图sdk
         */

        SDKInitializer.initialize(getApplicationContext());

        // 网络框架全局配置
        RHttp.Configure.get()
                .timeout(30L)
                .timeUnit(TimeUnit.SECONDS)
                .baseUrl(BASE_API)
                .showLog(BuildConfig.DEBUG)
                .init(this);
        //初始化标题栏
        TitleBarLightStyle style = new TitleBarLightStyle(this);
        TitleBar.initStyle(style);
    }
}
