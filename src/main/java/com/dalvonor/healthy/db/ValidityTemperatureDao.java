/*
 * Stores temperature readings in the validityTemperature SQLite table through SqliteDataHelper and
 * hands them out for upload in detectionTime order. New rows enter with isUpload set to "0".
 * findNeedUploadDataByTempId first asks getTempIdByMinTime for the tempId of the earliest reading,
 * then reads up to 20 not-yet-uploaded rows of that tempId. deleteValidityTempByTimeTempId removes
 * rows by detection time and tempId. The insert, update and delete methods log and swallow
 * failures, so callers get no error signal.
 */
package com.dalvonor.healthy.db;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ValidityTemperatureDao {

    /**
     * 插入有效的数据
     *
     * @param context
     * @param tempId
     * @param famId
     * @param detectionTime
     * @param temperatureValue
     * @param tempCreateTime
     * @param tempUpdateTime
     */
    public static void insertValidityTemperature(Context context, String tempId, String famId, String detectionTime, String temperatureValue, String tempCreateTime,String tempUpdateTime) {

        try {
            // isUpload is written as the string "0", the value findNeedUploadDataByTempId filters
            // on to pick rows not yet uploaded.
            SqliteDataHelper.getHelper(context).execSQL("insert into validityTemperature (tempId,famId,detectionTime,temperatureValue,isUpload,tempCreateTime,tempUpdateTime) values(?,?,?,?,?,?,?)",
                    new String[]{tempId, famId, detectionTime, temperatureValue, "0", tempCreateTime,tempUpdateTime});
            // After the insert, a non-empty tempId is copied onto any earlier rows stored with an
            // empty tempId, so they join its upload batches; a null or empty tempId skips this
            // step.
            if (tempId != null && !tempId.isEmpty()) {
                SqliteDataHelper.getHelper(context).execSQL("update validityTemperature set tempId = ? where tempId = ''",
                        new String[]{tempId});
            }
        } catch (Exception e) {
            Log.e("main", "insertValidityTemperature: 插入有效温度数据信息出错" + e.getMessage());
        }
    }

    public static void updateEndTime(Context context, String tempCreateTime, String tempUpdateTime,String tempId){
        try {
            // Only rows whose tempCreateTime and tempId both match get the new tempUpdateTime; if
            // none match, nothing changes.
            SqliteDataHelper.getHelper(context).execSQL("update validityTemperature set tempUpdateTime = ? where tempCreateTime = ? and tempId = ?",
                    new String[]{tempUpdateTime, tempCreateTime,tempId});
        } catch (Exception e) {
            Log.e("main", "updateEndTime: 修改结束时间出错" + e.getMessage());
        }
    }

    /**
     * 根据检测时间和tempId进行数据删除
     *
     * @param context
     * @param validityTemperatureTimeList
     * @param tempId
     */
    public static void deleteValidityTempByTimeTempId(Context context, ArrayList<String> validityTemperatureTimeList,String tempId) {
        ArrayList<String> sqlList = new ArrayList<>();
        // One delete statement is built per detection time, so two times give two statements
        // handed to BatchOperation together; an empty list yields an empty batch.
        for (String validityTemperatureTime : validityTemperatureTimeList) {
            String sql = String.format("delete from validityTemperature where detectionTime = '%1$s' and tempId = '%2$s'", escapeSql(validityTemperatureTime),escapeSql(tempId));
            sqlList.add(sql);
        }
        try {
            SqliteDataHelper.getHelper(context).BatchOperation(sqlList);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("main", "deleteValidityTempByDetectionTime:删除数据出错 ：" + e.getMessage());
        }
    }

    /**
     * 根据检测时间顺序进行数据查询，保证数据的连续性
     *
     * @param context
     * @return
     */
    public static List<Map<String, Object>> findNeedUploadDataByTempId(Context context) {
        List<Map<String, Object>> list = new ArrayList<>();
        String sql;
        String tempId = getTempIdByMinTime(context);
        if (tempId == null || tempId.isEmpty()){
            return list;
        }
        // At most 20 rows (offset 0, count 20) are read, oldest detectionTime first, so uploads
        // proceed in reading order.
        sql = "select * from validityTemperature where isUpload = '0' and tempId ='"+escapeSql(tempId)+"' order by detectionTime asc limit 0,20";//isUpload，0表示数据未上传
        list = SqliteDataHelper.getHelper(context).QueryDbList(sql, null);
        return list;
    }

    /**
     * 获得最小检测时间的temid，保证数据的顺序查询
     * @param context
     * @return
     */
    public static String getTempIdByMinTime(Context context){
        // The subquery finds the smallest detectionTime across the whole table, uploaded rows
        // included; limit 0,1 keeps one tempId if several rows share that time.
        String sql = "select tempId from validityTemperature where detectionTime in (select min(detectionTime) from validityTemperature) order by detectionTime asc limit 0,1";
        String tempId = "";
        try {
            // On an exception the initial empty string is returned, which
            // findNeedUploadDataByTempId treats as no data.
            tempId = SqliteDataHelper.getHelper(context).execSQLString(sql);
            return tempId;
        }catch (Exception e){
            e.printStackTrace();
        }
        return tempId;
    }

    public static boolean getTableIsHasData(Context context){
        // Up to five rows are read only to test whether the table has any.
        List<Map<String, Object>> list = SqliteDataHelper.getHelper(context).QueryDbList("select * from validityTemperature limit 0,5",null);
        return list.size() > 0;
    }

    // 转义单引号，防止拼接的SQL被注入
    private static String escapeSql(String value) {
        // For example O'K becomes O''K; a null value is returned as null.
        return value == null ? null : value.replace("'", "''");
    }

}
