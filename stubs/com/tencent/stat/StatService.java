/*
 * Stand-in for Tencent MTA statistics' com.tencent.stat.StatService (not rebuilt here): no statistics are
 * gathered or sent.
 */
package com.tencent.stat;

import android.app.Application;

public final class StatService {

    private StatService() {
    }

    public static void registerActivityLifecycleCallbacks(Application application) {
    }
}
