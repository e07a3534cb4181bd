package com.dalvonor.healthy.dfu.utility;

import com.dalvonor.healthy.dfu.scanner.ExtendedBluetoothDevice;

import java.util.Comparator;

/**
 * 固件升级扫描列表的排序：信号强的设备排在前面。
 */
public class SortBluetoothComparator implements Comparator<ExtendedBluetoothDevice> {

    @Override
    public int compare(ExtendedBluetoothDevice device1, ExtendedBluetoothDevice device2) {
        // The larger RSSI (closer to 0 dBm) is the stronger signal and comes first.
        return Integer.compare(device2.rssi, device1.rssi);
    }
}
