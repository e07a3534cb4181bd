/*
 * Stand-in for FastBle's com.clj.fastble.data.BleDevice (FastBle is served by no registry): a found or connected
 * device as the app sees it, with the members the app calls.
 */
package com.clj.fastble.data;

public class BleDevice {
    private final String mac;
    private final String name;
    private final int rssi;

    public BleDevice(String mac, String name, int rssi) {
        this.mac = mac;
        this.name = name;
        this.rssi = rssi;
    }

    public String getMac() {
        return mac;
    }

    /** The advertised name, or null when the device gave none. */
    public String getName() {
        return name;
    }

    /** Signal strength in dBm when the device was found; 0 for a device connected by MAC without a scan. */
    public int getRssi() {
        return rssi;
    }
}
