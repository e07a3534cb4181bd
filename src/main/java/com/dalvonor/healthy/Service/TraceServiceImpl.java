/*
 * Keep-alive work service driven by the AbsWorkService callbacks. startWork starts a daemon timer
 * that logs a heartbeat at once and then every minute. isWorkRunning reports whether that timer
 * exists, and shouldStopService returns the static stop flag. stopService and stopWork set the
 * flag, cancel the timer and cancel the scheduled wake-ups, so afterwards the work reads as
 * stopped.
 */
package com.dalvonor.healthy.Service;

import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.xdandroid.hellodaemon.AbsWorkService;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 后台保活的工作服务（由App通过DaemonEnv启动，MainActivity退出时停止）。
 * 运行期间每分钟做一次心跳，服务被杀后由保活框架重新拉起。
 */
public class TraceServiceImpl extends AbsWorkService {
    private static final String TAG = "TraceServiceImpl";
    /**
     * 60 × 1000 ms gives one heartbeat per minute.
     */
    private static final long HEARTBEAT_PERIOD = 60 * 1000;

    // 为true时任务已结束，不再需要服务运行
    public static boolean sShouldStopService;
    private static Timer sTimer;

    /**
     * 不再需要保活：置标志位，停止心跳，取消定时唤醒
     */
    public static void stopService() {
        sShouldStopService = true;
        if (sTimer != null) {
            sTimer.cancel();
            sTimer = null;
        }
        cancelJobAlarmSub();
    }

    @Override
    public Boolean shouldStopService(Intent intent, int flags, int startId) {
        return sShouldStopService;
    }

    @Override
    public void startWork(Intent intent, int flags, int startId) {
        // A daemon timer thread does not by itself keep the process from exiting.
        sTimer = new Timer(TAG, true);
        sTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.i(TAG, "keep-alive heartbeat");
            }
        }, 0, HEARTBEAT_PERIOD);
    }

    @Override
    public void stopWork(Intent intent, int flags, int startId) {
        stopService();
    }

    @Override
    public Boolean isWorkRunning(Intent intent, int flags, int startId) {
        // Null after stopService, so the work reads as not running once it has been stopped.
        return sTimer != null;
    }

    @Override
    public IBinder onBind(Intent intent, Void alwaysNull) {
        return null;
    }

    @Override
    public void onServiceKilled(Intent rootIntent) {
        Log.i(TAG, "onServiceKilled");
    }
}
