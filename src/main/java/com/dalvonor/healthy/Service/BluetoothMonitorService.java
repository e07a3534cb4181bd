/*
 * Turns start commands into BLE connect or disconnect calls: each intent's "from" extra picks the
 * action and its "deviceMac" extra names the target, both defaulting to empty strings when absent.
 * Any other "from" value leads to no action.
 */
package com.dalvonor.healthy.Service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.clj.fastble.BleManager;
import com.dalvonor.healthy.blebluetooth.BluetoothUtils;
import com.dalvonor.healthy.utils.ServiceUtil;

/** 蓝牙连接管理
 */
public class BluetoothMonitorService extends Service {

    private String deviceMac;

    @SuppressLint("WrongConstant")
    @Override
    @TargetApi(18)
    public int onStartCommand(Intent intent, int flags, int startId) {
        ServiceUtil.createNotificationChannel(this);
        // A null intent skips all handling and returns the default start mode.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }else {
            String from = intent.getStringExtra("from");
            deviceMac = intent.getStringExtra("deviceMac");
            Log.e("wang", "onStartCommand: deviceMac=="+deviceMac);
            if (from == null) {
                from = "";
            }

            if (deviceMac == null) {
                deviceMac = "";
            }

            BluetoothUtils bluetoothUtils = new BluetoothUtils(this);
            // For these three sources any running scan is cancelled after a 200 ms pause and then
            // the MAC is connected; an interrupt during the pause skips both steps.
            if ("deviceListConnect".equals(from) || "main".equals(from) || "scanCodeConnect".equals(from)) {
                //设备列表连接，
                try {
                    Thread.sleep(200);
                    BleManager.getInstance().cancelScan();
                    bluetoothUtils.connectDevice(this, deviceMac);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            } else if ("deviceListDisConnect".equals(from)) {
                //设备列表断开连接
                BluetoothUtils.disConnectDeviceByMac(deviceMac);
            } else if ("search".equals(from)) {
                //搜索后连接
                try {
                    // Unlike the branch above, the scan is not cancelled, and an interrupt still
                    // leads to the connect call.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                bluetoothUtils.connectDevice(this, deviceMac);
            }
        }
        super.onStartCommand(intent, flags, startId);
        // Asks the system to restart the service with the last intent redelivered if the process
        // is killed, which repeats that connect or disconnect request.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
