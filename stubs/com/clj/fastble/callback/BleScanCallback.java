/*
 * Stand-in for FastBle's com.clj.fastble.callback.BleScanCallback (FastBle is served by no registry): hears one
 * scan on the main thread. Every scan call ends with onScanFinished, also one that could not start.
 */
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

import java.util.List;

public abstract class BleScanCallback {

    /** success is false when Bluetooth is off or another scan is running. */
    public abstract void onScanStarted(boolean success);

    /** Each advertisement received, the same device again and again. */
    public void onLeScan(BleDevice bleDevice) {
    }

    /** A device seen for the first time in this scan. */
    public abstract void onScanning(BleDevice bleDevice);

    /** The scan timed out or was cancelled; the list holds each device found, once. */
    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
