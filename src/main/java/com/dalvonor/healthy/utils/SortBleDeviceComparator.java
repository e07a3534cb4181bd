package com.dalvonor.healthy.utils;

import com.clj.fastble.data.BleDevice;

import java.util.Comparator;

/**
 * 搜索到的蓝牙设备排序：信号强的（离手机近的）排在前面。
 */
public class SortBleDeviceComparator implements Comparator<BleDevice> {

    @Override
    public int compare(BleDevice device1, BleDevice device2) {
        // RSSI is negative dBm, so the larger value is the stronger signal and comes first.
        return Integer.compare(device2.getRssi(), device1.getRssi());
    }
}
