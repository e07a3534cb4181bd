/*
 * Stand-in for FastBle's com.clj.fastble.callback.BleGattCallback (FastBle is served by no registry): hears one
 * connection from its start to its end, on the main thread.
 */
package com.clj.fastble.callback;

import android.bluetooth.BluetoothGatt;

import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

public abstract class BleGattCallback {

    /** connect was called; the attempt begins. */
    public abstract void onStartConnect();

    /** The attempt (with its retries) failed, or was dropped before the services were found. */
    public abstract void onConnectFail(BleDevice bleDevice, BleException exception);

    /** Connected and the services are discovered: gatt.getServices() lists them. */
    public abstract void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status);

    /** A working connection ended; isActiveDisconnect is true when the app asked for it through disconnect. */
    public abstract void onDisConnected(boolean isActiveDisconnect, BleDevice device, BluetoothGatt gatt, int status);
}
