/*
 * Keeps bound Bluetooth LE devices reconnected by polling once a second through a
 * self-rescheduling timer task started by the first start command. Each run checks that
 * auto-reconnect is allowed, that no reconnect or scan is already in progress, and that the local
 * device database holds bound devices. It then starts a BleManager scan and hands the first
 * scanned MAC matching a bound record that permits auto-reconnect to BluetoothUtils to connect.
 */
package com.dalvonor.healthy.Service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.dalvonor.healthy.blebluetooth.BluetoothUtils;
import com.dalvonor.healthy.blebluetooth.MyBluetoothDevice;
import com.dalvonor.healthy.db.BluetoothDevicesDao;
import com.dalvonor.healthy.utils.ServiceUtil;
import com.dalvonor.healthy.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Description：扫描断开的设备，扫描到设备自动连接，重连，
 */
public class AutoReConnectService extends Service {
    //自动重连
    private BluetoothUtils bluetoothUtils;
    /**
     * Snapshot of bound devices reloaded from the database on each run that reaches a scan;
     * cleared in onDestroy so late scan callbacks find nothing to match.
     */
    private ArrayList<MyBluetoothDevice> bluetoothList;
    //自动重连定时器
    private Timer autoConnectTimer;
    //重连定时已启动，再次启动服务不再另起一条
    private boolean isReConnectScheduled = false;
    /**
     * Static, so it is shared by every instance and the scan callbacks; true between onScanStarted
     * and onScanFinished, which keeps new scans from starting.
     */
    public static boolean isScanning = false;
    private SharedPreferencesUtils preferencesUtils;
    private  String devMac;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("wangmeng","audoReConnectService--->onCreate");
        preferencesUtils = new SharedPreferencesUtils(this);
        autoConnectTimer = new Timer();
        bluetoothUtils = new BluetoothUtils(AutoReConnectService.this);
    }
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ServiceUtil.createNotificationChannel(this);
        // Repeated startService calls reach here too; the flag lets only the first start begin the
        // one-second polling chain, since each run schedules the next one itself.
        if (!isReConnectScheduled) {
            isReConnectScheduled = true;
            tryReConectDevice(this);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        if (autoConnectTimer != null) {
            try {
                // Cancelling discards the pending run and ends the polling chain; a run already
                // executing fails to reschedule on the cancelled timer, and the exception is
                // caught and logged below.
                autoConnectTimer.cancel();
            } catch (Exception e) {
                Log.e("main", "onDestroy: 取消定时任务出错:" + e.getMessage());
            }
        }
        stopForeground(true);
        bluetoothUtils = null;
        bluetoothList = null;
        try {
            //退出服务时取消扫描
            BleManager.getInstance().cancelScan();
        } catch (Exception e) {
            Log.e("main", "onDestroy:退出服务取消扫描出错---" + e.getMessage());
        }
        super.onDestroy();
    }

    /**
     * 是否要尝试重连蓝牙
     */
    private void tryReConectDevice(final Context context) {
        try {
            if (autoConnectTimer==null) {
                autoConnectTimer = new Timer();
            }
            // Scheduled before any early return, so polling continues every 1000 ms even when
            // reconnect is disabled or there is nothing to do.
            autoConnectTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    tryReConectDevice(context);
                }
            }, 1000);
            if (!BluetoothUtils.isIsCanAutoReConnect()) {
                //不允许自动重连，直接返回
                return;
            }
            // Skip this tick while BluetoothUtils is already reconnecting or a previous scan has
            // not finished.
            if (BluetoothUtils.isIsStartAutoConnecting() || isScanning) {
                //已经在自动重连或扫描中
                return;
            }

            bluetoothList = BluetoothDevicesDao.getAllDevices(context);
            if (bluetoothList == null || bluetoothList.size() == 0) {
                //没有绑定设备
                return;
            }
            BleManager.getInstance().scan(new BleScanCallback() {
                @Override
                public void onScanStarted(boolean success) {
                    isScanning = true;
                }

                @Override
                public void onScanning(BleDevice bleDevice) {
                    //在自动重连
                    if (BluetoothUtils.isIsStartAutoConnecting()) {
                        return;
                    }
                    if (bluetoothList == null || bluetoothList.size() == 0) {
                        return;
                    }
                    for (MyBluetoothDevice device : bluetoothList) {
                        // The scanned MAC has no database record, so the loop stops, since every
                        // later iteration would repeat the same lookup.
                        if (BluetoothDevicesDao.findDeviceByDeviceMac(context,bleDevice.getMac())==null) {
                            return;
                        }
                        //判断是否绑定了设备&设备是否允许自动重连
                        if (device.getDeviceMac().equals(bleDevice.getMac()) && BluetoothDevicesDao.findDeviceByDeviceMac(context,bleDevice.getMac()).isCanAutoReconnect()) {
                            // Only the first bound device matching this scan result is connected;
                            // the rest of the list is not checked.
                            bluetoothUtils.connectDevice(context, device.getDeviceMac());
                            return;
                        }
                    }
                }

                @Override
                public void onScanFinished(List<BleDevice> scanResultList) {
                    // Clearing the flag lets the next one-second tick start a fresh scan.
                    isScanning = false;
                }
            });

        } catch (Exception e) {
            Log.e("main", "tryReConectDevice: " + e.getMessage());
        }
    }
}
