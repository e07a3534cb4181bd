/*
 * Holds one stored Bluetooth device: its id, name and MAC address, the three UUID strings used for
 * it, a checked flag, an auto-reconnect flag and a bound id. BluetoothDevicesDao fills it from
 * database rows. Implementing Serializable lets it be passed through Java serialization, for
 * example between components.
 */
package com.dalvonor.healthy.blebluetooth;

import java.io.Serializable;

/**
 * 蓝牙设备信息
 */
public class MyBluetoothDevice implements Serializable {
    private String devId;
    private String deviceName;
    private String deviceMac;
    private String serviceUUID;
    private String notifyUUID;
    private String writeUUID;
    /**
     * BluetoothDevicesDao sets this from stored "1"/"0" text, and its selection update clears
     * every row before setting the chosen MAC.
     */
    private boolean isChecked;
    private boolean isCanAutoReconnect;
    /**
     * Text id that BluetoothDevicesDao reads and updates per MAC. Its name matches the famId
     * values FamilyDao stores.
     */
    private String bindFamId;


    /**
     * Used by the DAO, which then sets each field through its setters.
     */
    public MyBluetoothDevice() {}

    /**
     * Takes every field in declaration order, with the two booleans before bindFamId, so argument
     * order matters where several Strings sit next to each other.
     */
    public MyBluetoothDevice(String devId, String deviceName, String deviceMac, String serviceUUID, String notifyUUID, String writeUUID, boolean isChecked, boolean isCanAutoReconnect, String bindFamId) {
        this.devId = devId;
        this.deviceName = deviceName;
        this.deviceMac = deviceMac;
        this.serviceUUID = serviceUUID;
        this.notifyUUID = notifyUUID;
        this.writeUUID = writeUUID;
        this.isChecked = isChecked;
        this.isCanAutoReconnect = isCanAutoReconnect;
        this.bindFamId = bindFamId;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getServiceUUID() {
        return serviceUUID;
    }

    public void setServiceUUID(String serviceUUID) {
        this.serviceUUID = serviceUUID;
    }

    public String getNotifyUUID() {
        return notifyUUID;
    }

    public void setNotifyUUID(String notifyUUID) {
        this.notifyUUID = notifyUUID;
    }

    public String getWriteUUID() {
        return writeUUID;
    }

    public void setWriteUUID(String writeUUID) {
        this.writeUUID = writeUUID;
    }

    public boolean isCanAutoReconnect() {
        return isCanAutoReconnect;
    }

    public void setCanAutoReconnect(boolean canAutoReconnect) {
        isCanAutoReconnect = canAutoReconnect;
    }

    public String getBindFamId() {
        return bindFamId;
    }

    public void setBindFamId(String bindFamId) {
        this.bindFamId = bindFamId;
    }

    /**
     * Prints all nine fields, the strings in single quotes, for logging.
     */
    @Override
    public String toString() {
        return "MyBluetoothDevice{" +
                "devId='" + devId + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", deviceMac='" + deviceMac + '\'' +
                ", serviceUUID='" + serviceUUID + '\'' +
                ", notifyUUID='" + notifyUUID + '\'' +
                ", writeUUID='" + writeUUID + '\'' +
                ", isChecked=" + isChecked +
                ", isCanAutoReconnect=" + isCanAutoReconnect +
                ", bindFamId='" + bindFamId + '\'' +
                '}';
    }
}
