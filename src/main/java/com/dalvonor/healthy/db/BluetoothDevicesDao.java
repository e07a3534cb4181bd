/*
 * Stores and reads Bluetooth device records in the bluetoothDevices table through
 * SqliteDataHelper, using static methods that each take a Context to reach the helper. Inserts and
 * the name, reconnect and binding updates bind their values as parameters. The selection,
 * existence and delete queries embed MAC addresses escaped by quote. Reads turn each row map into
 * a MyBluetoothDevice and treat the text "1" as true for the checked and auto-reconnect flags, and
 * the two map helpers build on getAllDevices. Every write method catches and logs or prints its
 * exception, so callers get no signal that a write failed.
 */
package com.dalvonor.healthy.db;

import android.content.Context;
import android.database.DatabaseUtils;
import android.util.Log;

import com.dalvonor.healthy.blebluetooth.MyBluetoothDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设备列表连接sql语句
 */
public class BluetoothDevicesDao {

    /**
     * Wraps the value in single quotes and doubles any quote inside, so a'b becomes 'a''b'. A null
     * value becomes the quoted text 'null'.
     */
    private static String quote(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * 数据库存储设备信息
     */
    public static void insertDevice(Context context, String devId, String deviceName, String deviceMac, String serviceUUID, String notifyUUID, String writeUUID, String isCanAutoReconnect, String bindFamId) {
        String sql = "insert into bluetoothDevices (devId,deviceName,deviceMac,serviceUUID,notifyUUID,writeUUID,isChecked,isCanAutoReconnect,bindFamId) values(?,?,?,?,?,?,?,?,?)";
        try {
            // New devices always start unchecked ("0"). isCanAutoReconnect is stored as given, and
            // reads treat only "1" as true.
            SqliteDataHelper.getHelper(context).execSQL(sql, new String[]{devId, deviceName, deviceMac, serviceUUID, notifyUUID, writeUUID, "0", isCanAutoReconnect, bindFamId});
        } catch (Exception e) {
            Log.e("main", "insertDevice: 插入设备信息出错" +e.getMessage());
        }
    }

    /**
     * 修改设备选中状态
     */
    public static void updateDeviceCheckByMac(Context context, String deviceMac) {
        // sql1 embeds the escaped MAC directly, while sql2 has no where clause and touches every
        // row.
        String sql1 = String.format("update bluetoothDevices set isChecked = '1' where deviceMac = %1$s", quote(deviceMac));
        String sql2 = "update bluetoothDevices set isChecked = '0'";

        ArrayList<String> sqlList = new ArrayList<>();
        // The reset goes in before the targeted update so that, run in list order, it cannot clear
        // the flag just set. An unknown MAC leaves every device unchecked.
        sqlList.add(sql2);
        sqlList.add(sql1);
        try {
            SqliteDataHelper.getHelper(context).BatchOperation(sqlList);
        } catch (Exception e) {
            Log.e("main", "updateDeviceCheckByMac: 修改设备选中状态出错" +e.getMessage());
        }
    }


    /**
     * 查询并判断这条数据是否存在
     */
    public static boolean isEsixtDeviceByMac(Context context, String deviceMac) {
        String sql = String.format("select deviceMac from bluetoothDevices where deviceMac = %1$s", quote(deviceMac));
        String key = "";
        try {
            key = SqliteDataHelper.getHelper(context).execSQLString(sql);
        } catch (Exception e) {
            Log.e("main", "isEsixtDevice: 判断设备是否存在出错" + e.getMessage());
        }
        // A failed query leaves key as the empty string, so an error reads as "not present".
        if (key == null || key.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * 删除所有设备，或者根据地址删除对应设备
     */
    public static void deleteDeviceByMac(Context context, String deviceMac) {
        String sql = "delete from bluetoothDevices";
        // 如果需要筛选
        if (!(deviceMac == null || deviceMac.isEmpty())) {
            sql += String.format(" where deviceMac = %1$s", quote(deviceMac));
        }
        try {
            SqliteDataHelper.getHelper(context).execSQL(sql);
        } catch (Exception e) {
            Log.e("main", "deleteDeviceByMac: 删除设备出错" + e.getMessage());
        }

    }


    /**
     * 获取所有设备信息，不传参
     */
    public static ArrayList<MyBluetoothDevice> getAllDevices(Context context) {
        // 查询所有
        ArrayList<MyBluetoothDevice> list = new ArrayList<>();
        String sql = "select * from bluetoothDevices";

        SqliteDataHelper sqliteDataHelper = SqliteDataHelper.getHelper(context);
        // This read has no try, so helper errors and any missing or null column (toString on null)
        // reach the caller.
        List<Map<String, Object>> listmap = sqliteDataHelper.QueryDbList(sql, null);
        for (Map<String, Object> map : listmap) {
            MyBluetoothDevice md = new MyBluetoothDevice();
            md.setDevId(map.get("devId").toString());
            md.setDeviceName(map.get("deviceName").toString());
            md.setDeviceMac(map.get("deviceMac").toString());
            md.setServiceUUID(map.get("serviceUUID").toString());
            md.setNotifyUUID(map.get("notifyUUID").toString());
            md.setWriteUUID(map.get("writeUUID").toString());
            md.setChecked(Boolean.parseBoolean(map.get("isChecked").toString()));
            md.setBindFamId(map.get("bindFamId").toString());

            // The final checked state comes from comparing the stored text with "1": "1" gives
            // true, while "0" or "true" gives false.
            if ("1".equals(map.get("isChecked").toString())) {
                md.setChecked(true);
            } else {
                md.setChecked(false);
            }
            if ("1".equals(map.get("isCanAutoReconnect").toString())) {
                md.setCanAutoReconnect(true);
            } else {
                md.setCanAutoReconnect(false);
            }
            list.add(md);
        }
        return list;
    }


    /**
     * 获取所有map 返回每个设备的是否可以自动重连
     */
    public static Map<String, Boolean> getAllDevicesIsCanReconnect(Context context) {
        Map<String, Boolean> map = new HashMap<>();
        ArrayList<MyBluetoothDevice> devices = getAllDevices(context);
        for (MyBluetoothDevice device : devices) {
            // Keyed by MAC, so if two rows share a MAC the later row in query order wins.
            map.put(device.getDeviceMac(), device.isCanAutoReconnect());
        }
        return map;
    }

    /**
     * 获取所有map 返回每个设备的绑定人id
     */
    public static Map<String, String> getAllDevicesBindFamId(Context context) {
        Map<String, String> map = new HashMap<>();
        ArrayList<MyBluetoothDevice> devices = getAllDevices(context);
        for (MyBluetoothDevice device : devices) {
            // Same keying as above: one entry per MAC, with a later duplicate overwriting an
            // earlier one.
            map.put(device.getDeviceMac(), device.getBindFamId());
        }
        return map;
    }


    /**
     * 根据设备mac，查询当前设备是否存在
     * 存在 则返回当前设备信息
     * 不存在 则返回null
     */
    public static MyBluetoothDevice findDeviceByDeviceMac(Context context, String deviceMAC) {
        MyBluetoothDevice md = null;
        String sql = "select * from bluetoothDevices where deviceMac = ?";

        SqliteDataHelper sqliteDataHelper = SqliteDataHelper.getHelper(context);
        List<Map<String, Object>> listmap = sqliteDataHelper.QueryDbList(sql, new String[]{deviceMAC});
        if (listmap.size() != 0) {
            // With several rows for the MAC, each pass builds a new object, so the last row is
            // returned. With none, md stays null.
            for (Map<String, Object> map : listmap) {
                md = new MyBluetoothDevice();
                md.setDevId(map.get("devId").toString());
                md.setDeviceName(map.get("deviceName").toString());
                md.setDeviceMac(map.get("deviceMac").toString());
                md.setServiceUUID(map.get("serviceUUID").toString());
                md.setNotifyUUID(map.get("notifyUUID").toString());
                md.setWriteUUID(map.get("writeUUID").toString());
                md.setBindFamId(map.get("bindFamId").toString());

                if ("1".equals(map.get("isChecked").toString())) {
                    md.setChecked(true);
                } else {
                    md.setChecked(false);
                }
                if ("1".equals(map.get("isCanAutoReconnect").toString())) {
                    md.setCanAutoReconnect(true);
                } else {
                    md.setCanAutoReconnect(false);
                }
            }
        }
        return md;
    }


    /**
     * 根据设备mac 修改设备昵称
     */
    public static void updateDeviceNameByMac(Context context, String deviceMac, String newName) {
        // 昵称由用户输入，使用参数绑定
        String sql = "update bluetoothDevices set deviceName = ? where deviceMac = ?";
        try {
            // String.valueOf turns a null name or MAC into the text "null" before binding.
            SqliteDataHelper.getHelper(context).execSQL(sql, new String[]{String.valueOf(newName), String.valueOf(deviceMac)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 修改 是否可以自动重连  根据设备mac
     */
    public static void updateDeviceIsCanReConnByMac(Context context, String deviceMac, String isCanAutoReconnect) {
        String sql = "update bluetoothDevices set isCanAutoReconnect = ? where deviceMac = ?";
        try {
            // The flag is stored as the text passed in, and getAllDevices and
            // findDeviceByDeviceMac treat only "1" as true.
            SqliteDataHelper.getHelper(context).execSQL(sql, new String[]{String.valueOf(isCanAutoReconnect), String.valueOf(deviceMac)});
        } catch (Exception e) {
            Log.e("main", "updateDeviceIsCanReConnByMac: 修改自动重连错误---" +e.getMessage());
        }
    }


    /**
     * 根据设备mac 修改设备绑定关系
     */
    public static void updateDeviceBindFamId(Context context, String deviceMac, String bindFamId) {
        String sql = "update bluetoothDevices set bindFamId = ? where deviceMac = ?";
        try {
            // As with the other updates, a MAC with no row changes nothing and reports nothing.
            SqliteDataHelper.getHelper(context).execSQL(sql, new String[]{String.valueOf(bindFamId), String.valueOf(deviceMac)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



}
