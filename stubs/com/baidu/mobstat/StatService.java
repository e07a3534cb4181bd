/*
 * Stand-in for Baidu's mobile statistics SDK (com.baidu.mobstat). The only version the registry serves (4.0.7.6)
 * lacks autoTrace, which App calls; statistics services are not rebuilt here, so these calls record nothing.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
    public static void setDebugOn(boolean debugOn) {
    }

    public static void setAppKey(String appKey) {
    }

    public static void setStartType(boolean startType) {
    }

    public static void autoTrace(Context context) {
    }
}
