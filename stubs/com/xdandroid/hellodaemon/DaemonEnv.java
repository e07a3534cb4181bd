/*
 * Stand-in for hellodaemon's com.xdandroid.hellodaemon.DaemonEnv, which no registry serves: remembers the work
 * service and its wake-up interval, and starts a service and binds to it, so that it keeps running.
 */
package com.xdandroid.hellodaemon;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class DaemonEnv {
    private static final String TAG = "DaemonEnv";
    static final int DEFAULT_WAKE_UP_INTERVAL = 6 * 60 * 1000;

    static Context sApp;
    static Class<? extends AbsWorkService> sServiceClass;
    /** Milliseconds between two wake-ups of the work service. */
    static int sWakeUpInterval = DEFAULT_WAKE_UP_INTERVAL;
    private static final Map<Class<? extends Service>, ServiceConnection> sBindings = new HashMap<>();

    private DaemonEnv() {
    }

    public static void initialize(Context app, Class<? extends AbsWorkService> serviceClass, Integer wakeUpInterval) {
        sApp = app.getApplicationContext() != null ? app.getApplicationContext() : app;
        sServiceClass = serviceClass;
        if (wakeUpInterval != null) {
            sWakeUpInterval = wakeUpInterval;
        }
        sBindings.clear();
    }

    /** Starts the service, and binds to it once, so that a lost binding starts it again. */
    public static void startServiceMayBind(final Class<? extends Service> serviceClass) {
        if (sApp == null) {
            return;
        }
        final Intent intent = new Intent(sApp, serviceClass);
        startServiceSafely(intent);
        if (sBindings.containsKey(serviceClass)) {
            return;
        }
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                sBindings.remove(serviceClass);
                startServiceMayBind(serviceClass);
            }
        };
        sBindings.put(serviceClass, connection);
        sApp.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /** startService, which Android 8 and later refuse while the app is in the background: that is logged. */
    static void startServiceSafely(Intent intent) {
        try {
            sApp.startService(intent);
        } catch (RuntimeException e) {
            Log.w(TAG, "startService: " + e.getMessage());
        }
    }
}
