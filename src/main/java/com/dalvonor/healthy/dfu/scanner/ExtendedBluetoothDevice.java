/*
 * Wraps a Bluetooth device with a display name, its last RSSI and a bonded flag, built either from
 * a scan result or from a bonded system device.
 */
package com.dalvonor.healthy.dfu.scanner;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

public class ExtendedBluetoothDevice {
	/**
	 * Sentinel below any real reading, marking a bonded device not yet seen in a scan.
	 */
	static final int NO_RSSI = -1000;

	public final BluetoothDevice device;
    public String name;
	public int rssi;
	public boolean isBonded;

	public ExtendedBluetoothDevice(final ScanResult scanResult) {
	    this.device = scanResult.getDevice();
	    this.name = scanResult.getScanRecord() != null ? scanResult.getScanRecord().getDeviceName() : null;
	    this.rssi = scanResult.getRssi();
		this.isBonded = false;
	}

	public ExtendedBluetoothDevice(final BluetoothDevice device) {
	    this.device = device;
	    this.name = device.getName();
	    this.rssi = NO_RSSI;
		this.isBonded = true; 
	}
	
	/**
	 * Two devices match when their MAC addresses are equal.
	 */
	public boolean matches(final ScanResult scanResult) {
		return device.getAddress().equals(scanResult.getDevice().getAddress());
	}
}
