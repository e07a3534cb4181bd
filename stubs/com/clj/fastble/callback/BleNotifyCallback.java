/*
 * Stand-in for FastBle's com.clj.fastble.callback.BleNotifyCallback (FastBle is served by no registry): a
 * subscription to a characteristic's notifications, heard on the main thread.
 */
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleNotifyCallback {

    /** Notifications are switched on, at the phone and at the device. */
    public abstract void onNotifySuccess();

    public abstract void onNotifyFailure(BleException exception);

    /** The device sent a new value. */
    public abstract void onCharacteristicChanged(byte[] data);
}
