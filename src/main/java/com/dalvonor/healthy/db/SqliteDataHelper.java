/*
 * Gives the app one shared SQLite connection and a set of helpers for running SQL on the device,
 * family and temperature tables. getHelper builds the single instance and calls open, which stores
 * the writable handle in the static field database. Table creation and upgrade run through
 * onCreate and onUpgrade, which also point database at the handle they receive. Every static and
 * instance helper reads that one field, so getHelper must have run first. Query helpers turn
 * cursor rows into maps of column name to string, with SQL NULL stored as "", and most helpers log
 * or swallow failures and return "", 0, -1, false or an empty collection.
 */
package com.dalvonor.healthy.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One instance lives in the static field instance, and all instances share the static database
 * handle.
 */
public class SqliteDataHelper extends SQLiteOpenHelper{

    private static Context myContext;
    private static SqliteDataHelper instance;
    /*升级版本*/
    public static final int DATABASE_VERSION = 3;
    /*数据文件名*/
    private static final String DATABASE_NAME = "scan.db";
    /**
     * Set only by DeleteDB(String, Object[]) when it fails; each failure overwrites the previous
     * message.
     */
    private static String ErrorMsg = "";
    /**
     * True after open has stored a writable handle; open and closedb check it so repeated calls do
     * nothing.
     */
    private static boolean ifopen;

    /**
     * instance must already exist, so call getHelper first. getWritableDatabase may run onCreate
     * or onUpgrade before it returns. If it returns null, ifopen stays false and the next call
     * tries again.
     */
    public static void open(){
        if(ifopen==true) return;
        database = instance.getWritableDatabase();
        if (database==null)
            return;
        ifopen = true;
    }

    /**
     * The flag is cleared before closing, so a later open, or UpdateDb(String, Object[]), fetches
     * a fresh handle.
     */
    public static void closedb(){
        if(ifopen==false) return;
        ifopen = false;
        database.close();
    }
    //得到数据库实例
    public static SqliteDataHelper getHelper(Context context){
        // Only the first caller's context builds the helper; later contexts are ignored. Opening
        // here means database is usable as soon as getHelper returns.
        if (instance == null) {
            instance = new SqliteDataHelper(context);
            open();
        }
        return instance;
    }

    public SqliteDataHelper(Context context){
        super(context, DATABASE_NAME, null,DATABASE_VERSION);
    }

    /**
     * Shared handle that every helper uses. It is assigned by open, onCreate, onUpgrade and
     * BatchOperation.
     */
    private static SQLiteDatabase database;

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs inside getWritableDatabase, before open has stored anything. initDatabase
        // goes through execSQL and the static field, so the field must point at db first.
        database=db;
        initDatabase();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        database=db;
        // Anything other than a version increase returns with the schema unchanged.
        if(newVersion<=oldVersion)
            return;
        // Drop and recreate run in one transaction. dropTables removes temperature,
        // validityTemperature and bluetoothDevices but not family. family therefore keeps its rows
        // across an upgrade from version 2 to 3, because initDatabase only creates missing tables.
        // If something is thrown, it is swallowed, setTransactionSuccessful is skipped, and
        // endTransaction rolls the whole step back.
        db.beginTransaction();
        try{
            //默认删除表
            dropTables();
            //创建表
            initDatabase();
            db.setTransactionSuccessful();
        }
        catch(Throwable ex){
        }
        finally{
            db.endTransaction();
        }
    }


    /*初始化表*/
    public String initDatabase(){
        // Each CREATE runs in its own try, so one failure does not stop the rest. Error texts pile
        // up in ret, and an empty result means all four tables exist. "if not exists" lets this
        // run again safely on every call.
        String ret = "";
        try	{
            execSQL("Create table if not exists bluetoothDevices (devId nvarchar(11),deviceName nvarchar(15),deviceMac nvarchar(20),serviceUUID nvarchar(40),notifyUUID nvarchar(40),writeUUID nvarchar(40),isChecked nvarchar(2),isCanAutoReconnect nvarchar(2),bindFamId nvarchar(11))");
        }catch(Exception e){
            ret = "创建设备表出错:"+e.getMessage()+"\r\n";
        }
        try	{
            execSQL("Create table if not exists temperature (famId nvarchar(11),devId nvarchar(11),detectionTime datetime,temperatureValue float(5))");
        }catch(Exception e){
            ret = ret+"创建温度信息表出错:"+e.getMessage()+"\r\n";
        }
        try	{
            execSQL("Create table if not exists validityTemperature (tempId nvarchar(11),famId nvarchar(11),detectionTime datetime,temperatureValue float(5),isUpload nvarchar(2),tempCreateTime datetime,tempUpdateTime datetime)");
        }catch(Exception e){
            ret = ret+"创建温度信息表出错:"+e.getMessage()+"\r\n";
        }
        try	{
            execSQL("Create table if not exists family (userId nvarchar(10),famId nvarchar(11),famName nvarchar(10),famSex nvarchar(6),famBirthday datetime,famIcon nvarchar(30),famHeight nvarchar(4),famWeight nvarchar(6),famBloodType nvarchar(2),famIsCheck nvarchar(2),famCreateTime datetime)");
        }catch(Exception e){
            ret = ret+"创建成员信息表出错:"+e.getMessage()+"\r\n";
        }

        // Logs only when at least one CREATE failed.
        if (!ret.isEmpty()) {
            Log.e("main", "initDatabase: 初始化表格出错----"+ret );
        }
        return ret;
    }

    /**
     * initDatabase runs first, so the deletes do not fail on a missing table. all=true also clears
     * devices and family; false clears only the two temperature tables. The deletes share one try
     * and no transaction. If the third delete fails, the first two stay done, the rest are
     * skipped, and false is returned.
     */
    public boolean cleanDataBase(boolean all){
        boolean b;
        initDatabase();
        try
        {
            if (all)
            {
                execSQL("delete from bluetoothDevices");
                execSQL("delete from family");
            }
            execSQL("delete from temperature");
            execSQL("delete from validityTemperature");
            b = true;
        }
        catch(Exception e)
        {
            b = false;
            Log.e("main", "cleanDataBase: 删除数据表出错" );
        }
        return b;
    }

    //删除重新创建表
    public void dropTables(){
        try {
            execSQL("drop table if exists temperature");
            execSQL("drop table if exists validityTemperature");
            execSQL("drop table if exists bluetoothDevices");
            Log.i("main", "dropTables: 删除重新创建表");
        } catch (Exception e) {
            Log.e("main", "dropTables:删除数据表出错==="+e.getMessage());
        }
    }

    //删除数据
    public static boolean DeleteDB(String table,Object[] bindArgs){
        try {
            database.execSQL(table, bindArgs);//删除
        } catch (Exception e) {
            ErrorMsg = "数据库错误："+e.getMessage()+table;
            return false;
        }

        return true;
    }
    //批量操作
    public void BatchOperation(List<String> operationList) throws Exception{
        database=instance.getWritableDatabase();

        database.beginTransaction();
        try {
            Iterator<String> operationItor = operationList.iterator();
            String table;
            while (operationItor.hasNext()) {
                table = operationItor.next();
                execSQL(table);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            database.endTransaction();
        }
    }
    /**
     * Returns the row count from SQLiteDatabase.delete: 0 when nothing matched and -1 when an
     * exception was swallowed.
     */
    public static int DeleteDB(String table, String whereClause, String[] whereArgs){
        int delete=-1;
        try {
            delete = database.delete(table,
                    whereClause,
                    whereArgs);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return delete;
    }
    //执行sql
    public void execSQL(String table) throws Exception{
        try{
            database.execSQL(table);
        } catch(android.database.SQLException e){
            throw new Exception(e.getMessage() + table);
        }
        catch(Exception e){
            throw new Exception(e.getMessage() +table);
        }

    }
    //插入，更新 表
    public void execSQL(String table, String[] bindArgs) throws Exception{
        try{
            database.execSQL(table, bindArgs);
        } catch(android.database.SQLException e){
            throw new Exception(e.getMessage() + bindArgs);
        }
    }

    //查询数据Srting
    public String execSQLString(String table) throws Exception{
        String ret = "";
        Cursor cursor = database.rawQuery(table, null);
        try{
            if (cursor != null){
                if (cursor.getCount() > 0 && cursor.getColumnCount() > 0){
                    cursor.moveToFirst();
                    ret = cursor.getString(0);
                    if (ret == null)
                        ret = "";
                }
            }
        } catch(android.database.SQLException e){

            throw new Exception(e.getMessage() + table);
        } finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return ret;
    }
    //查询数据int
    public int execSQLInt(String table) throws Exception{
        int ret = 0;
        Cursor cursor = database.rawQuery(table, null);
        try{
            if (cursor.getCount() > 0 && cursor.getColumnCount() > 0){
                cursor.moveToFirst();
                ret = cursor.getInt(0);
            }
        } catch(android.database.SQLException e){
            throw new Exception(e.getMessage() + table);
        } finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return ret;
    }
    //查询select
    public String execSQLString(String table, String[] selectionArgs) throws Exception{
        String ret = "";
        Cursor cursor = database.rawQuery(table, selectionArgs);
        try{
            if (cursor.getCount() > 0 && cursor.getColumnCount() > 0){
                cursor.moveToFirst();
                ret = cursor.getString(0);
                if (ret == null)
                    ret = "";
            }
        } catch(android.database.SQLException e){
            throw new Exception(e.getMessage() + table);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return ret;
    }

    //查询select
    public static List<Map<String, String>> exeselect(String table) {
        List<Map<String, String>> result = new ArrayList<Map<String, String>>();//存放所有记录信息
        Cursor cursor=null;
        try {
            cursor = database.rawQuery(table,null);
            int colNum=cursor.getColumnCount();//列的数量
            Map<String,String> nr=null;

            while (cursor.moveToNext()) {
                nr=new HashMap<String,String>();
                for(int i=0;i<colNum;i++)
                {
                    String col_key=cursor.getColumnName(i);//列的名

                    String col_nr=cursor.getString(cursor.getColumnIndex(col_key));//列的值
                    if(col_nr==null)
                        col_nr="";
                    nr.put(col_key, col_nr);
                }
                result.add(nr);
            }
        }  catch(Exception e) {

        } finally{
            if(cursor!=null)
                cursor.close();
        }
        return result;

	    /*select结果示例
		 *  [{字段=结果,字段=结果}{字段=结果,字段=结果}]
	     */
    }
    //查询select（返回一条记录）
    public static Map<String,String> exeselect(String table,String[] selectionArgs) {
        Map<String,String> mn=new HashMap<String,String>();
        Cursor cursor=null;
        try {
            cursor = database.rawQuery(table,selectionArgs);
            int colNum=cursor.getColumnCount();//列的数量
            while (cursor.moveToNext()) {
                for(int i=0;i<colNum;i++)
                {
                    String col_key=cursor.getColumnName(i);//列的名
                    String col_nr=cursor.getString(cursor.getColumnIndex(col_key));//列的值
                    if(col_nr==null)
                        col_nr="";
                    mn.put(col_key, col_nr);
                }

            }
        }  catch(Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor!=null)
                cursor.close();
        }
        return mn;
    }

    //查询cursor
    public Cursor getCursor(String table) throws Exception{
        Cursor ret = null;
        try{
            ret = database.rawQuery(table, null);
        } catch(android.database.SQLException e){
            throw new Exception(e.getMessage() + table);
        }
        return ret;
    }

    //读取版本信息
    public String getVer(){
        String returnRecord="";
        try{
            returnRecord = execSQLString("select ver from sysinfo", null);
        } catch(Exception e){
        }
        return returnRecord;
    }

    //插入数据
    public boolean InsertDb(String table, Object[] bindArgs){
        boolean isSuccess = false;
        try {
            database.execSQL(table,bindArgs);
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isSuccess;
    }

    /**
     * SQLiteDatabase.insert returns the new row id, or -1 on failure. Only a row id counts as
     * success.
     */
    public boolean InsertDb(String table, String nullColumnHack,ContentValues values){
        boolean isSuccess = false;
        try {
            long index=database.insert(table,
                    nullColumnHack,
                    values);
            if(index!=-1)
                isSuccess=true;
        } catch (Exception e) {
        }
        return isSuccess;

    }

    //查询select
    public List<Map<String, String>> query(boolean distinct, String table, String[] columns,
                                           String selection, String[] selectionArgs, String groupBy,
                                           String having, String orderBy, String limit) {
        // Passes every argument straight to SQLiteDatabase.query, then maps rows as exeselect
        // does. Errors are swallowed and give a partial or empty list.
        List<Map<String, String>> result = new ArrayList<Map<String, String>>();//存放所有记录信息
        Map<String,String> nr=null;
        Cursor cursor=null;
        try {
            cursor = database.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            int colNum=cursor.getColumnCount();//列的数量
            while (cursor.moveToNext()) {
                nr=new HashMap<String,String>();
                for(int i=0;i<colNum;i++)
                {
                    String col_key=cursor.getColumnName(i);//列的名
                    String col_nr=cursor.getString(cursor.getColumnIndex(col_key));//列的值
                    if(col_nr==null)
                        col_nr="";
                    nr.put(col_key, col_nr);
                }
                result.add(nr);
            }
        } catch(Exception e) {
        }finally {
            if(cursor!=null)
                cursor.close();
        }
        return result;

	    /*select结果示例
		[{字段=结果,字段=结果}
	   ]
	     */
    }
    //查询select(返回多条记录)
    public List<Map<String,Object>> QueryDbList(String sql,String[] sel) {
        // Map values are typed Object, but each value stored is a String, with NULL turned into
        // "".
        List<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
        Cursor cursor=null;
        try {
            cursor = database.rawQuery(sql, sel);
            int columnNum=cursor.getColumnCount();//列的数量
            while (cursor.moveToNext()) {
                Map<String,Object> map=new HashMap<String,Object>();
                for(int i=0;i<columnNum;i++){
                    String column_key=cursor.getColumnName(i);//列的名
                    String column_value=cursor.getString(cursor.getColumnIndex(column_key));
                    if(column_value==null)
                        column_value="";
                    map.put(column_key, column_value);
                }
                list.add(map);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }finally {
            if(cursor!=null)
                cursor.close();
        }
        return list;

        /*返回结果示例
	      [{column=result,column=result}
	             {column=result,column=result}]
	     */
    }
    public List<Map<String,String>> QueryDbList(String table, String[] columns,
                                                String selection, String[] selectionArgs) {
        // Non-distinct query with no grouping, ordering or limit. A null columns argument returns
        // every column.
        List<Map<String,String>> list=new ArrayList<Map<String,String>>();
        Cursor cursor=null;
        try {
            cursor=database.query(false,
                    table,
                    columns,
                    selection,
                    selectionArgs,
                    null, null, null, null);
            int columnNum=cursor.getColumnCount();//列的数量
            while (cursor.moveToNext()) {
                Map<String,String> map=new HashMap<String,String>();
                for(int i=0;i<columnNum;i++){
                    String column_key=cursor.getColumnName(i);//列的名
                    String column_value=cursor.getString(cursor.getColumnIndex(column_key));
                    if(column_value==null)
                        column_value="";
                    map.put(column_key, column_value);
                }
                list.add(map);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }finally {
            if(cursor!=null)
                cursor.close();
        }
        return list;

        /*返回结果示例
	      [{column=result,column=result}
	             {column=result,column=result}]
	     */
    }
    //查询select(返回一条记录)
    public  Map<String,String> QueryDbMap(String table,
                                           String selection, String[] selectionArgs) {
        Cursor cursor=null;
        Map<String,String> map=new HashMap<String,String>();
        try {
            // distinct=true with limit "1" returns at most one row. No match gives an empty map.
            cursor=database.query(true,
                    table,
                    null,
                    selection,
                    selectionArgs,
                    null, null, null, "1");
            int columnNum=cursor.getColumnCount();//列的数量
            while (cursor.moveToNext()) {
                for(int i=0;i<columnNum;i++){
                    String column_key=cursor.getColumnName(i);//列的名
                    String column_value=cursor.getString(cursor.getColumnIndex(column_key));
                    if(column_value==null)
                        column_value="";
                    map.put(column_key, column_value);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }finally {
            if(cursor!=null)
                cursor.close();

        }
        return map;
    }
    public  Map<String,String> QueryDbMap(String sql,String[] sel) {
        // With several result rows, later rows overwrite earlier keys, so the last row's values
        // are returned.
        Map<String,String> map=new HashMap<String,String>();
        Cursor cursor=null;
        try {
            cursor=database.rawQuery(sql, sel);

            int columnNum=cursor.getColumnCount();//列的数量
            while (cursor.moveToNext()) {

                for(int i=0;i<columnNum;i++){
                    String column_key=cursor.getColumnName(i);//列的名
                    String column_value=cursor.getString(cursor.getColumnIndex(column_key));
                    if(column_value==null)
                        column_value="";
                    map.put(column_key, column_value);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }finally {
            if(cursor!=null)
                cursor.close();

        }
        return map;
    }
    //是否有这个记录
    public boolean IsExist(String sql,String sel[]){
        // True when the query returns at least one row. A query such as "select count(*) ..."
        // always returns one row, so it gives true even when the count is 0. A query error gives
        // false.
        Cursor cursor = null;

        int count=0;
        try {
            cursor = database.rawQuery(sql,sel);
            count=cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
            return  false;
        }finally {
            if (cursor != null)
                cursor.close();
        }
        if(count>0){
            return  true;
        }
        else{
            return false;
        }
    }


    /**
     * Returns the number of rows changed, or -1 when an exception was swallowed.
     */
    public int UpdateDb(String table, ContentValues values,String whereClause,String[] whereArgs){
        int  rowsChanged =-1;
        try {
            rowsChanged=database.update(table,
                    values,
                    whereClause,
                    whereArgs);
        } catch (Exception e) {
            rowsChanged=-1;
            e.printStackTrace();
        }

        return rowsChanged;
    }

    public boolean UpdateDb(String table, Object[] bindArgs){
        boolean isSuccess = false;
        try {
            // open does nothing while ifopen is true; after closedb it reopens the database before
            // the statement runs.
            open();
            database.execSQL(table,bindArgs);
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isSuccess;
    }


    //执行sql返回int
    public int execSqlReturnInt(String table) throws Exception{
        // Same result as execSQLInt, but a SQLException while reading is swallowed and gives 0.
        // Errors from rawQuery itself still propagate.
        int ret = 0;
        Cursor cursor = database.rawQuery(table, null);
        try{
            if (cursor.getCount() > 0 && cursor.getColumnCount() > 0){
                cursor.moveToFirst();
                ret = cursor.getInt(0);
            }
        } catch(android.database.SQLException e){
        } finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Runs the same SQL once per argument array, in list order, without a transaction. If the
     * third of five fails, the first two stay applied and false is returned. An empty list gives
     * true.
     */
    public boolean UpdateDb(String table, List<Object[]> bindArgsList) throws Exception{
        Iterator<Object[]> bindArgsItor = bindArgsList.iterator();
        Object[] bindArgs;
        while (bindArgsItor.hasNext()) {
            bindArgs = bindArgsItor.next();
            if(!UpdateDb(table,
                    bindArgs)){
                return false;
            }
        }
        return true;
    }

    /**
     * Counts sqlite_master entries of type table with the trimmed name. A null name, no match or
     * any error gives false.
     */
    public boolean tabIsExist(String tabName){
        boolean result = false;
        if(tabName == null){
            return false;
        }
        try {
            Cursor cursor = database.rawQuery("select count(*) as c from sqlite_master where type ='table' and name =? ", new String[]{tabName.trim()});
            if(cursor.moveToNext()){
                int count = cursor.getInt(0);
                if(count>0){
                    result = true;
                }
            }
            cursor.close();
        } catch (Exception e) {
        }
        return result;
    }


}
