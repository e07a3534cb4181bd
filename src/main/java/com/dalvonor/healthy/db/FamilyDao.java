/*
 * Keeps family member records in the family table through SqliteDataHelper, with static methods
 * that each take a Context. Writes either build literal SQL with values escaped by quote (bulk
 * insert, delete, check lookup) or bind values as parameters (single insert, selection and icon
 * updates). Every value goes through String.valueOf, so a null field is stored as the text "null".
 * Reads turn each row map into a Family and parse famIsCheck as an int. Selection is kept by
 * clearing every famIsCheck to '0' before setting one member to '1'. Failures are caught and
 * logged or printed, never rethrown.
 */
package com.dalvonor.healthy.db;

import android.content.Context;
import android.database.DatabaseUtils;
import android.util.Log;

import com.dalvonor.healthy.entity.Family;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 家庭成员sql语句
 */
public class FamilyDao {

    /**
     * Wraps the value in single quotes with inner quotes doubled, so a'b becomes 'a''b', and null
     * becomes 'null'.
     */
    private static String quote(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * 插入更新集合
     */
    public static void insertAllFamily(Context context, ArrayList<Family> list) {
        ArrayList<String> sqlList = new ArrayList<>();
        for (Family family : list) {
            // Each member becomes its own insert with all eleven values escaped and quoted,
            // famIsCheck included, and the column order must match the values.
            String sql = String.format("insert into family (userId,famId,famName,famSex,famBirthday,famIcon ,famHeight ,famWeight,famBloodType,famIsCheck ,famCreateTime) values (%1$s,%2$s,%3$s,%4$s,%5$s,%6$s,%7$s,%8$s,%9$s,%10$s,%11$s)", quote(family.getUserId()), quote(family.getFamId()), quote(family.getFamName()), quote(family.getFamSex()), quote(family.getFamBirthday()), quote(family.getFamIcon()), quote(family.getFamHeight()), quote(family.getFamWeight()), quote(family.getFamBloodType()), quote(family.getFamIsCheck()), quote(family.getFamCreateTime()));
            sqlList.add(sql);
        }

        // An empty input list skips the helper call entirely.
        if (sqlList.size() > 0) {
            try {
                SqliteDataHelper.getHelper(context).BatchOperation(sqlList);
            } catch (Exception e) {
                Log.e("main", "insertAllFamily: " +e.getMessage());
            }
        }
    }


    /**
     * 数据库存储成员
     */
    public static void addFamily(Context context, Family family) {
        // 成员信息由用户输入，使用参数绑定
        String sql = "insert into family (userId,famId,famName,famSex,famBirthday,famIcon ,famHeight ,famWeight,famBloodType,famIsCheck ,famCreateTime) values (?,?,?,?,?,?,?,?,?,?,?)";
        // Argument order must match the column list above, and String.valueOf makes a null field
        // the text "null".
        String[] args = new String[]{String.valueOf(family.getUserId()), String.valueOf(family.getFamId()), String.valueOf(family.getFamName()), String.valueOf(family.getFamSex()), String.valueOf(family.getFamBirthday()), String.valueOf(family.getFamIcon()), String.valueOf(family.getFamHeight()), String.valueOf(family.getFamWeight()), String.valueOf(family.getFamBloodType()), String.valueOf(family.getFamIsCheck()), String.valueOf(family.getFamCreateTime())};
        try {
            SqliteDataHelper.getHelper(context).execSQL(sql, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 删除
     */
    public static void deleteFamily(Context context, String famId) {
        String sql = "delete from family ";
        // A null or empty famId drops the where clause and deletes every member.
        if (!(famId == null || famId.isEmpty())) {
            sql += " where famId = " + quote(famId);
        }
        try {
            SqliteDataHelper.getHelper(context).execSQL(sql);
        } catch (Exception e) {
            Log.e("main", "deleteAllFamily: " +e.getMessage());
        }
    }


    /**
     * 修改选中成员
     */
    public static void updateFamilyCheckByFamId(Context context, String famId) {
        // The two statements run as separate calls, so if the second fails after the first, no
        // member stays checked. An unknown famId also leaves every row at '0'.
        String sql1 = "update family set famIsCheck = '0'";
        try {
            SqliteDataHelper.getHelper(context).execSQL(sql1);
            String sql2 = "update family set famIsCheck = '1' where famId = ?";
            // famId is bound, so an id containing quotes is matched exactly.
            SqliteDataHelper.getHelper(context).execSQL(sql2, new String[]{String.valueOf(famId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * 根据成员id 修改成员头像
     */
    public static void updateFamilyIconFamId(Context context, String famId, String imgUri) {
        String sql1 = "update family set famIcon = ? where famId = ?";
        try {
            // Parameters are bound icon first and famId second, matching the placeholders in sql1.
            SqliteDataHelper.getHelper(context).execSQL(sql1, new String[]{String.valueOf(imgUri), String.valueOf(famId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * 查询数据库，可以根据id查，也可以查询所有
     */
    public static ArrayList<Family> queryFamily(Context context, String famId) {
        String sql = "select * from family";
        String[] args = null;
        // A null or empty famId returns every member; otherwise the id is bound as a parameter.
        if (!(famId == null || famId.isEmpty())) {
            sql += " where famId = ?";
            args = new String[]{famId};
        }

        // Rows built before a failure stay in the returned list, so an error gives a partial or
        // empty list, never null.
        ArrayList<Family> list = new ArrayList<>();
        try {
            List<Map<String, Object>> listmap = SqliteDataHelper.getHelper(context).QueryDbList(sql, args);
            for (Map<String, Object> map : listmap) {
                String userId = map.get("userId").toString();
                String userFamId = map.get("famId").toString();
                String famName = map.get("famName").toString();
                String famSex = map.get("famSex").toString();
                String famBirthday = map.get("famBirthday").toString();
                String famIcon = map.get("famIcon").toString();
                String famHeight = map.get("famHeight").toString();
                String famWeight = map.get("famWeight").toString();
                String famBloodType = map.get("famBloodType").toString();
                // A non-numeric famIsCheck throws here, and the catch then returns only the
                // members added before that row.
                int famIsCheck = Integer.parseInt(map.get("famIsCheck").toString());
                String famCreateTime = map.get("famCreateTime").toString();

                Family family = new Family(userId, userFamId, famName, famSex, famBirthday, famIcon, famHeight, famWeight, famBloodType, famIsCheck, famCreateTime);
                list.add(family);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }


    /**
     * 根据成员id 返回对应数据库中的成员信息
     */
    public static Family findFamilyById(Context context, String famId) {
        // Stays null when no row matches or the query fails.
        Family family = null;
        String sql = "select * from family where famId = ?";
        try {
            List<Map<String, Object>> listmap = SqliteDataHelper.getHelper(context).QueryDbList(sql, new String[]{String.valueOf(famId)});
            for (Map<String, Object> map : listmap) {
                String userId = map.get("userId").toString();
                String userFamId = map.get("famId").toString();
                String famName = map.get("famName").toString();
                String famSex = map.get("famSex").toString();
                String famBirthday = map.get("famBirthday").toString();
                String famIcon = map.get("famIcon").toString();
                String famHeight = map.get("famHeight").toString();
                String famWeight = map.get("famWeight").toString();
                String famBloodType = map.get("famBloodType").toString();
                int famIsCheck = Integer.parseInt(map.get("famIsCheck").toString());
                String famCreateTime = map.get("famCreateTime").toString();

                family = new Family(userId, userFamId, famName, famSex, famBirthday, famIcon, famHeight, famWeight, famBloodType, famIsCheck, famCreateTime);
                // Stops after the first matching row, so a duplicated famId yields its first row.
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return family;
    }


    /**
     * 返回数据库中被选中的成员
     */
    public static Family findIsCheckFamily(Context context) {
        Family family = null;
        ArrayList<Family> list = new ArrayList<>();
        String sql = "select * from family where famIsCheck = '1'";

        try {
            List<Map<String, Object>> listmap = SqliteDataHelper.getHelper(context).QueryDbList(sql, null);
            for (Map<String, Object> map : listmap) {
                String userId = map.get("userId").toString();
                String famId = map.get("famId").toString();
                String famName = map.get("famName").toString();
                String famSex = map.get("famSex").toString();
                String famBirthday = map.get("famBirthday").toString();
                String famIcon = map.get("famIcon").toString();
                String famHeight = map.get("famHeight").toString();
                String famWeight = map.get("famWeight").toString();
                String famBloodType = map.get("famBloodType").toString();
                int famIsCheck = Integer.parseInt(map.get("famIsCheck").toString());
                String famCreateTime = map.get("famCreateTime").toString();

                Family f = new Family(userId, famId, famName, famSex, famBirthday, famIcon, famHeight, famWeight, famBloodType, famIsCheck, famCreateTime);
                list.add(f);
            }

            // Every checked row is built but only the first is returned. With none checked, or on
            // any error inside the loop, the result is null.
            if (list.size() > 0) {
                family = list.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return family;
    }

    /**
     * 根据成员id 返回成员是否被选中
     */
    public static String getIsCheckByFamId(Context context, String famId) {

        // The default "0" is returned only if the helper call throws; otherwise whatever
        // execSQLString gives back is returned as is.
        String famIsCheck = "0";
        // famId is escaped into the literal SQL here rather than bound as a parameter.
        String sql = "select famIsCheck from family where famId = " + quote(famId);
        try {
            famIsCheck = SqliteDataHelper.getHelper(context).execSQLString(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return famIsCheck;
    }


}
