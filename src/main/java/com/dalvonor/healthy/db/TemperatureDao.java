/*
 * Stores and reads temperature readings for one family-member id and device id pair through the
 * shared SqliteDataHelper. Writes and deletes log failures instead of throwing. Reads return
 * values as strings and convert them to Fahrenheit when the saved unit preference is "℉". The
 * stored values themselves are not converted.
 */
package com.dalvonor.healthy.db;

import android.content.Context;
import android.util.Log;

import com.dalvonor.healthy.entity.Temperature;
import com.dalvonor.healthy.utils.MyTextUtils;
import com.dalvonor.healthy.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TemperatureDao {

    //插入一条温度记录
    public static void insertTemperature(Context context, String famId, String devId, String time, String tempValue){
        // All four values are bound as strings. A failure is logged and the reading is dropped.
        try {
            SqliteDataHelper helper = SqliteDataHelper.getHelper(context);
            String sql = "insert into temperature (famId,devId,detectionTime,temperatureValue) values(?,?,?,?)";
            String[] args = new String[]{famId,devId,time,tempValue};
            helper.execSQL(sql,args);
        } catch (Exception e) {
            Log.e("main", "insertTemperature: 插入温度数据信息出错"+e.getMessage() );
        }

    }

    //获取全部温度数据
    public static ArrayList<Temperature> getAllTemperatureDatas(Context context, String famId, String devId){
        // Rows come back oldest first by detectionTime. QueryDbList swallows query errors, so a
        // failure here gives an empty list.
        ArrayList<Temperature> tempList = new ArrayList<>();
        SqliteDataHelper helper = SqliteDataHelper.getHelper(context);
        String sql = "select * from temperature where famId = ? and devId = ? order by detectionTime asc";
        List<Map<String, Object>> mapList = helper.QueryDbList(sql, new String[]{famId, devId});
        SharedPreferencesUtils utils = new SharedPreferencesUtils(context);
        for (Map<String, Object> tempMap:mapList) {

            // QueryDbList stores SQL NULL as "", so these lookups return a string for every
            // selected column.
            String time = tempMap.get("detectionTime").toString();

            String tempValue = tempMap.get("temperatureValue").toString();
            // The unit preference is read once per call and applied to every row. An empty value
            // is left as "".
            if ("℉".equals(utils.getTemperatureUnit())) {
                if (tempValue != null && !tempValue.isEmpty()) {
                    tempValue = MyTextUtils.centigradeToFahrenheit(Double.parseDouble(tempValue));
                }
            }

            tempList.add(new Temperature(time,tempValue));

        }
        return tempList;
    }
    //获得最高温度
    public static String getMaxTemperature(Context context,String famId, String devId){
        // SQL max over no matching rows gives NULL, which execSQLString returns as "".
        SqliteDataHelper helper = SqliteDataHelper.getHelper(context);
        String sql = "select max(temperatureValue) from temperature where famId = ? and devId = ?";
        String maxTemp = "";
        try {
            maxTemp = helper.execSQLString(sql, new String[]{famId, devId});
            SharedPreferencesUtils utils = new SharedPreferencesUtils(context);
            if ("℉".equals(utils.getTemperatureUnit())) {
                if (maxTemp != null && !maxTemp.isEmpty()) {
                    maxTemp = MyTextUtils.centigradeToFahrenheit(Double.parseDouble(maxTemp));
                }
        }
        } catch (Exception e) {
            Log.e("main", "getMaxTemperature: 出错"+e.getMessage() );
        }
        // With no readings, maxTemp is "", so "0" is returned, and it is not converted even under
        // ℉.
        return maxTemp.isEmpty()?"0":maxTemp;

    }
    //获取最低温度
    public static String getMinTemperature(Context context,String famId, String devId){
        // Same flow as getMaxTemperature with min(). No rows gives "0", and a failure is logged
        // with the same tag text.
        SqliteDataHelper helper = SqliteDataHelper.getHelper(context);
        String sql = "select min(temperatureValue) from temperature where famId = ? and devId = ?";
        String minTemp = "";
        try {
            minTemp = helper.execSQLString(sql, new String[]{famId, devId});
            SharedPreferencesUtils utils = new SharedPreferencesUtils(context);
            if ("℉".equals(utils.getTemperatureUnit())) {
                if (minTemp != null && !minTemp.isEmpty()) {
                    minTemp = MyTextUtils.centigradeToFahrenheit(Double.parseDouble(minTemp));
                }
            }
        } catch (Exception e) {
            Log.e("main", "getMaxTemperature: 出错"+e.getMessage() );
        }
        return minTemp.isEmpty()?"0":minTemp;
    }

    //根据devId删除温度数据
    public static void deleteTemepDatasByDevId(Context context,String devId){
        // Deletes the device's readings for every family member, not just one famId.
        try {
            SqliteDataHelper helper = SqliteDataHelper.getHelper(context);
            String sql = "delete from temperature where devId = ?";
            helper.execSQL(sql, new String[]{devId});
        } catch (Exception e) {
            Log.e("main", "deleteTemepDatasByDevId: 删除设备温度数据出错devId=="+devId );
        }
    }

    //删除所有温度信息
    public static void deleteAllTemepDatas(Context context){
        // Clears the whole temperature table and leaves validityTemperature alone. A failure is
        // only logged.
        try {
            SqliteDataHelper helper = SqliteDataHelper.getHelper(context);
            String sql = "delete from temperature ";
            helper.execSQL(sql);
        } catch (Exception e) {
            Log.e("main", "deleteAllTemepDatas: 删除全部温度数据出错" );
        }
    }

}
