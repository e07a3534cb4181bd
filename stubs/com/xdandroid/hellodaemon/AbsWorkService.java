/*
 * Stand-in for hellodaemon's com.xdandroid.hellodaemon.AbsWorkService, which no registry serves: the base of a
 * keep-alive work service. Each start asks the subclass whether to stop; if not, it starts the work when it is not
 * running and sets an alarm that starts the service again every DaemonEnv wake-up interval. Stopping cancels that
 * alarm (cancelJobAlarmSub), stops the work and the service. When the service is killed without being told to stop,
 * it is started again.
 */
package com.xdandroid.hellodaemon;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

public abstract class AbsWorkService extends Service {
    private static final int ALARM_REQUEST = 0x4D41;

    /** True when the work should stop (the service then stops); null counts as false. */
    public abstract Boolean shouldStopService(Intent intent, int flags, int startId);

    public abstract void startWork(Intent intent, int flags, int startId);

    public abstract void stopWork(Intent intent, int flags, int startId);

    /** True while the work runs; null counts as false. */
    public abstract Boolean isWorkRunning(Intent intent, int flags, int startId);

    /** The binder to hand to clients that bind (the Void only tells this apart from Service.onBind). */
    public abstract IBinder onBind(Intent intent, Void alwaysNull);

    /** The service is going away, stopped or killed. */
    public abstract void onServiceKilled(Intent rootIntent);

    /** Cancels the alarm that wakes the work service up. */
    public static void cancelJobAlarmSub() {
        if (DaemonEnv.sApp == null || DaemonEnv.sServiceClass == null) {
            return;
        }
        AlarmManager alarms = (AlarmManager) DaemonEnv.sApp.getSystemService(Context.ALARM_SERVICE);
        if (alarms != null) {
            alarms.cancel(wakeUp());
        }
    }

    private static PendingIntent wakeUp() {
        return PendingIntent.getService(DaemonEnv.sApp, ALARM_REQUEST, new Intent(DaemonEnv.sApp, DaemonEnv.sServiceClass),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Starts or stops the work as shouldStopService says. */
    protected int onStart(Intent intent, int flags, int startId) {
        if (Boolean.TRUE.equals(shouldStopService(intent, flags, startId))) {
            stopService(intent, flags, startId);
            return START_NOT_STICKY;
        }
        if (!Boolean.TRUE.equals(isWorkRunning(intent, flags, startId))) {
            startWork(intent, flags, startId);
        }
        if (DaemonEnv.sApp != null && DaemonEnv.sServiceClass != null) {
            AlarmManager alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            if (alarms != null) {
                alarms.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + DaemonEnv.sWakeUpInterval, DaemonEnv.sWakeUpInterval, wakeUp());
            }
        }
        return START_STICKY;
    }

    private void stopService(Intent intent, int flags, int startId) {
        cancelJobAlarmSub();
        stopWork(intent, flags, startId);
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return onStart(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        onStart(intent, 0, 0);
        return onBind(intent, null);
    }

    /** The user swiped the app away. */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        onEnd(rootIntent);
    }

    @Override
    public void onDestroy() {
        onEnd(null);
        super.onDestroy();
    }

    private void onEnd(Intent rootIntent) {
        onServiceKilled(rootIntent);
        if (!Boolean.TRUE.equals(shouldStopService(null, 0, 0)) && DaemonEnv.sServiceClass != null) {
            DaemonEnv.startServiceSafely(new Intent(DaemonEnv.sApp, DaemonEnv.sServiceClass));
        }
    }
}
