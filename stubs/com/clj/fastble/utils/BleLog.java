/*
 * Stand-in for FastBle's com.clj.fastble.utils.BleLog (FastBle is served by no registry): BleManager's log,
 * written to logcat only while isPrint is set.
 */
package com.clj.fastble.utils;

import android.util.Log;

public final class BleLog {
    private static final String TAG = "FastBle";

    public static boolean isPrint = true;

    private BleLog() {
    }

    public static void i(String msg) {
        if (isPrint && msg != null) {
            Log.i(TAG, msg);
        }
    }

    public static void w(String msg) {
        if (isPrint && msg != null) {
            Log.w(TAG, msg);
        }
    }
}
