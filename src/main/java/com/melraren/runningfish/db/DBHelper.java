/*
 * Wraps one shared SQLite database that stores merchant lists, collected coordinate points and
 * pending photo uploads keyed by waybill number. getInstance builds a single DBHelper whose
 * constructor opens the writable database, and every method then works through that db field. The
 * inner SqlLiteHelper creates no tables. Each write path checks sqlite_master through
 * tabbleIsExist and creates its table on first use, while read paths return null or an empty
 * result when the table is missing. Upload rows store their image list as a JSON string through
 * MyJSONUtils and are read back the same way.
 */
package com.melraren.runningfish.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melraren.runningfish.bean.Baidu_Lng_lat;
import com.melraren.runningfish.bean.FailureUploadBaidu;
import com.melraren.runningfish.bean.Merchant;
import com.melraren.runningfish.bean.UploadImage;
import com.melraren.runningfish.bean.UploadModle;
import com.melraren.runningfish.utils.MyJSONUtils;

import java.util.ArrayList;
import java.util.List;

public class DBHelper {
    public static final String DB_NAME = "runningfish.db";
    /**
     * Passed to SqlLiteHelper; its onUpgrade is empty, so raising this version leaves existing
     * tables unchanged.
     */
    public static final int DB_VERSION = 4;
    //需要操作的表名
    public static final String TB_MERCHANTS = "merchants";//商家信息表
    public static final String TB_UPLOAD = "upload";//数据上传表
    public static final String TB_RfCollectionCoordinate = "RfCollectionCoordinate";//经纬度坐标表
    //id
    public static final String ID = "id";
    public static final String COLLECTION_TIME="CollectionTime";//collectionTime
    public static final String GUID="Guid";//guid
    public static final String BAIDU_LNG= "BaiduLng";//baidu_Lng
    public static final String BAIDU_LAT = "BaiduLat";//baidu_lat
    public static final String MERCHANT_ID = "merchant_id";//商家的id
    //商家名称
    public static final String MERCHANT_NAME = "merchant_name";
    //uploadinfo 字段
    public static final String PHOTO_TYPE="photo_type";//图片类型
    public static final String LOCAL_PATCH="local_path";//本地地址
    public static final String LATITUDE="latitude";
    public static final String LONGITUDE="longitude";
    public static final String WAYBILL_NUMBER="waybill_number";
    //SQLiteDatabase只能保证多线程读取的时候的安全，但是多线程写数据就不安全了。
    //DatabaseHelper建议只保留一个就好。
    public static final int PAGE_SIZE = 20;
    /**
     * Opened once in the constructor and shared by every method; it is public, so callers can also
     * run statements on it directly.
     */
    public SQLiteDatabase db;//数据库操作类
    private final SqlLiteHelper helper;//数据库帮助类SqLiteOpenHelper
    private static DBHelper dbHelper=null;
    /**
     * Created lazily by getGson.
     */
    private Gson gson;
    //构造函数
    private DBHelper(Context context) {
        helper = new SqlLiteHelper(context);
        // Opening eagerly here means the first getInstance call does the disk work of opening the
        // database on the calling thread.
        db = helper.getWritableDatabase();
    }
    //解决多次打开dbHelper的问题
    public synchronized static DBHelper getInstance(Context context) {
        // The method is synchronized, so concurrent first calls cannot build two helpers; the
        // Context of the first caller is kept.
        if(dbHelper==null){
            dbHelper = new DBHelper(context);
        }
        return dbHelper;
    }
    public void close() {
        // Closing the helper closes the shared db; the singleton is not reset, so later
        // getInstance calls return this same instance.
        helper.close();
    }

    /**
     * 判断表格是否存在
     *
     * @param tableName
     */
    public boolean tabbleIsExist(String tableName) {
        Log.e("tableName",tableName);
        boolean result = false;
        if (tableName == null) {
            return false;
        }
        Cursor cursor = null;
        // Any failure, such as a closed database, is swallowed and leaves result false.
        try {
            // Counts sqlite_master rows of type table with the given name, bound as a parameter
            // after trimming, so " upload " matches upload.
            String sql = "select count(*) as c from Sqlite_master  where type ='table' and name = ? ";
            Log.e("sql",sql);
            cursor = db.rawQuery(sql, new String[]{tableName.trim()});
            // count(*) always returns one row; a count of 1 means the table is present.
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }
        } catch (Exception e) {

        }
        if (cursor != null) {
            cursor.close();
        }
        Log.e("table exsit", result+"");
        return result;
    }

    /**
     * 单一创建Table
     */
    private void CreateTable() {
        Log.e("CreateTable","upload");
        // Builds the upload table from getMessageTableString; thanks to IF NOT EXISTS this is a
        // no-op when the table already exists.
        CreateTable(getMessageTableString());
    }

    /**
     * Both arguments are ignored; the shared db is always returned.
     */
    public SQLiteDatabase getDB(String str, String dbName) {
        return db;
    }

    /**
     * 创建Table
     */
    @SuppressLint("NewApi")
    private void CreateTable(String sql) {
        // Empty or null SQL is skipped silently.
        if (!TextUtils.isEmpty(sql)) {
            Log.e("CreateTable",sql);
            Log.e("getDatabaseName",helper.getDatabaseName()+"");
            db.execSQL(sql);
        }
    }

    /**
     * 获得创建消息表的sql语句
     */
    private String getMessageTableString() {
        // IF NOT EXISTS makes repeated calls harmless; every column except id is varchar, so
        // coordinates are stored with text affinity.
        String strSql = "CREATE TABLE IF NOT EXISTS " + DBHelper.TB_UPLOAD
                + "(" + DBHelper.ID + " integer primary key AUTOINCREMENT,"
                + DBHelper.LOCAL_PATCH + " varchar, "
                + DBHelper.PHOTO_TYPE + " varchar, "

                + DBHelper.LATITUDE + " varchar, "
                + DBHelper.LONGITUDE + " varchar, "
                + DBHelper.WAYBILL_NUMBER + " varchar);";
        return strSql;
    }
    /**
     * 创建商家信息列表数据表
     * @param merchantList
     * @return
     */
    public boolean createMerchantListTable(List<Merchant> merchantList) {
        boolean isSuccess = false;
        //如果存在表，则删除表
        if (tabbleIsExist(DBHelper.TB_MERCHANTS)) {
            try {
                db.execSQL("drop table if exists merchants");
            } catch (SQLException e) {
            }
        }
        //创建表
        String createSQL = "CREATE TABLE IF NOT EXISTS " + DBHelper.TB_MERCHANTS
                + "(" + DBHelper.ID + " integer primary key AUTOINCREMENT,"
                + DBHelper.MERCHANT_ID + " integer, "
                + DBHelper.MERCHANT_NAME + " varchar);";
        CreateTable(createSQL);
        //插入数据
        if (tabbleIsExist(DBHelper.TB_MERCHANTS)) {
            String sql = "insert into " + DBHelper.TB_MERCHANTS + "(merchant_id,merchant_name)"
                    + " values(?,?)";
            // One compiled statement is rebound for each merchant inside a single transaction, so
            // all rows commit together; bindString throws on a null name, so every merchant needs
            // one.
            SQLiteStatement stat = db.compileStatement(sql);
            db.beginTransaction();// 手动设置开始事务
            for (Merchant line : merchantList) {
                stat.bindLong(1, line.getMerchantId());
                stat.bindString(2, line.getMerchantName());
                stat.executeInsert();
            }
            db.setTransactionSuccessful();// 设置事务处理成功，不设置会自动回滚不提交
            db.endTransaction();// 处理完成
            isSuccess = true;
        }
        return isSuccess;
    }
    public void saveRfCollectionCoordinate(Baidu_Lng_lat baidu){
        //创建表
        if (!tabbleIsExist(DBHelper.TB_RfCollectionCoordinate)){
            String createSQL = "CREATE TABLE IF NOT EXISTS " + DBHelper.TB_RfCollectionCoordinate
                    + "(" + DBHelper.ID + " integer primary key AUTOINCREMENT,"
                    + DBHelper.GUID + " varchar, "
                    + DBHelper.COLLECTION_TIME + " varchar, "
                    + DBHelper.BAIDU_LNG + " varchar, "
                    + DBHelper.BAIDU_LAT + " varchar);";
            CreateTable(createSQL);
        }
        //插入数据
        String sql = "insert into " + DBHelper.TB_RfCollectionCoordinate + "(Guid,CollectionTime,BaiduLng,BaiduLat)"
                + " values(?,?,?,?)";
        SQLiteStatement stat = db.compileStatement(sql);
        db.beginTransaction();// 手动设置开始事务
        // bindString rejects null, so the guid, time, longitude and latitude must all be set.
        stat.bindString(1, baidu.getGuid());
        stat.bindString(2, baidu.getCollectionTime());
        stat.bindString(3, baidu.getBaiduLng());
        stat.bindString(4, baidu.getBaiduLat());
        stat.executeInsert();
        db.setTransactionSuccessful();// 设置事务处理成功，不设置会自动回滚不提交
        db.endTransaction();// 处理完成
        Log.e("保存经纬度","成功");
        Log.e("保存经纬度的时间：",baidu.collectionTime);
    }
    public List<Baidu_Lng_lat> selectBaidu() {
        // Returns null, not an empty list, when the table was never created, so callers must check
        // for it.
        if (tabbleIsExist(DBHelper.TB_RfCollectionCoordinate)) {
            List<Baidu_Lng_lat> msgList = new ArrayList<Baidu_Lng_lat>();
            Cursor c = db.rawQuery("SELECT * FROM "
                    + DBHelper.TB_RfCollectionCoordinate + ";", null);
            while (c.moveToNext()) {
                Baidu_Lng_lat info = new Baidu_Lng_lat();
                // Columns are found by name, so the lookup does not depend on column order.
                info.guid = c.getString(c.getColumnIndex(DBHelper.GUID));
                info.collectionTime = c.getString(c.getColumnIndex(DBHelper.COLLECTION_TIME));
                info.baiduLat = c.getString(c.getColumnIndex(DBHelper.BAIDU_LAT));
                info.baiduLng = c.getString(c.getColumnIndex(DBHelper.BAIDU_LNG));
                msgList.add(info);
            }
            c.close();
            Log.e("DBHelper","获取经纬度坐标成功，共获得" + msgList.size());
            return msgList;
        }
        return null;
    }
    public void deleteBaidu_Lat_Lng(List<Baidu_Lng_lat> updata) {
        // Each point is deleted by its Guid, one delete for each element; an empty list does
        // nothing.
        if (updata.size() > 0) {
            for (int i = 0; i < updata.size(); i++) {
                Baidu_Lng_lat info = updata.get(i);
                // The deletes are issued one by one, outside any transaction.
                db.delete(DBHelper.TB_RfCollectionCoordinate, "Guid=?",
                        new String[] { info.getGuid() });
                Log.e("删除经纬度","成功"+info.collectionTime);
            }

        }
    }
    /**
     * The same removal, keyed by the guid of each failed upload record.
     */
    public void deleteBaidu_Lat_Lng_for_guid(List<FailureUploadBaidu> updata) {
        if (updata.size() > 0) {
            for (int i = 0; i < updata.size(); i++) {
                FailureUploadBaidu info = updata.get(i);
                db.delete(DBHelper.TB_RfCollectionCoordinate, "Guid=?",
                        new String[] { info.guid });
                Log.e("删除经纬度","成功"+info.messageDetial);
            }
        }
    }
    public List<Merchant> selectMerchantList() {
        // Returns null when merchants has never been built by createMerchantListTable.
        if (tabbleIsExist(DBHelper.TB_MERCHANTS)) {
            List<Merchant> msgList = new ArrayList<Merchant>();
            Cursor c = db.rawQuery("SELECT * FROM "
                    + DBHelper.TB_MERCHANTS + ";", null);
            while (c.moveToNext()) {
                Merchant merchant = new Merchant();
                merchant.merchantId = c.getInt(c.getColumnIndex(DBHelper.MERCHANT_ID));
                merchant.merchantName = c.getString(c.getColumnIndex(DBHelper.MERCHANT_NAME));
                msgList.add(merchant);
            }
            c.close();
            Log.e("DBHelper", "获取商家信息列表成功" + msgList.size());
            return msgList;
        }
        return null;
    }
    public int selectMerchantId(String merchantName){
        // Stays 0 when the name is empty or no merchant matches, so 0 doubles as not found.
        int merchantId = 0;
        if (!TextUtils.isEmpty(merchantName)){
            // The merchants table must already exist, since rawQuery on a missing table throws.
            Cursor c = db.rawQuery("SELECT MERCHANT_ID FROM "
                    + DBHelper.TB_MERCHANTS + " WHERE "+DBHelper.MERCHANT_NAME+" = ?", new String[]{merchantName});
            // If several merchants share a name, only the first matching row is used.
            if (c.moveToNext()){
                merchantId = c.getInt(c.getColumnIndex(DBHelper.MERCHANT_ID));
            }
            c.close();
        }
        return merchantId;
    }
    public List<UploadModle> getUploadDatas(){
        List<UploadModle> listData = new ArrayList<UploadModle>();
        // A missing table gives an empty list, unlike selectBaidu and selectMerchantList, which
        // return null.
        if (!tabbleIsExist(DBHelper.TB_UPLOAD)){
            return listData;
        }
        String sqlStr = "SELECT * FROM " + DBHelper.TB_UPLOAD;
        Cursor cursor = db.rawQuery(sqlStr,null);
        // On an empty table moveToFirst fails and isAfterLast is already true, so the loop body
        // never runs.
        cursor.moveToFirst();
        // Column positions are resolved once before the loop rather than for each row.
        int pathPosition = cursor.getColumnIndex(LOCAL_PATCH);
        int wayBillPosition = cursor.getColumnIndex(WAYBILL_NUMBER);
        int typePosition = cursor.getColumnIndex(PHOTO_TYPE);
        int latitudePosition = cursor.getColumnIndex(LATITUDE);
        int longitudePosition = cursor.getColumnIndex(LONGITUDE);
        while (!cursor.isAfterLast()){
            UploadModle modle = new UploadModle();
            String pathJson = cursor.getString(pathPosition);
            // local_path holds the JSON array written by insertUploadInfo, turned back into
            // UploadImage objects here.
            List<UploadImage> path = MyJSONUtils.jsonToList(pathJson);
            modle.setLocal_path(path);
            // Each remaining column is copied as text, in the same shape insertUploadInfo wrote
            // it.
            modle.setWaybillNumber(cursor.getString(wayBillPosition));
            modle.setPhoto_type(cursor.getString(typePosition));
            modle.setLatitude(cursor.getString(latitudePosition));
            modle.setLongitude(cursor.getString(longitudePosition));
            listData.add(modle);
            // Advancing at the end of the loop lets isAfterLast stop it after the last row.
            cursor.moveToNext();
        }
        if (cursor != null){
            cursor.close();
        }
        return listData;
    }
    public void saveUploadInfo(List<UploadModle> uploadList){
    }
    /**
     * 插入数据
     * @param uploadModle
     */
    public void saveUploadInfo(UploadModle uploadModle) {
        // Delegates to insertUploadInfo, which skips waybills already stored.
        insertUploadInfo(uploadModle);
    }
    /**
     * Builds a default Gson on the first call and reuses it afterwards.
     */
    private Gson getGson(){
        if (gson == null){
            gson = new GsonBuilder().create();
        }
        return gson;
    }
    /**
     * 插入上传数据
     * @param uploadModle
     */
    private void insertUploadInfo(UploadModle uploadModle) {
        // 首先判断表是否存在，不存在则尝试创建一张表
        if (!tabbleIsExist(DBHelper.TB_UPLOAD)) {
            // Ensures the table exists before isOrderExsit queries it.
            CreateTable();
        }
        //如果数据存在，则跳过
        if (isOrderExsit(uploadModle.getWaybillNumber())){
            // Returning here means a second save for the same waybill keeps the paths and
            // coordinates of the first row.
            Log.e("isOrderExsit","数据存在了 ");
            return;
        }
        String sql = "insert into "
                + DBHelper.TB_UPLOAD
                + "(local_path,photo_type,latitude,longitude,waybill_number)"
                + " values(?,?,?,?,?);";
        Log.e("sql",sql+"");
        // Parameters are bound in column-list order, from 1 for local_path through 5 for
        // waybill_number.
        SQLiteStatement stat = db.compileStatement(sql);
        db.beginTransaction();// 手动设置开始事务
        //本地图片路径
        String path = MyJSONUtils.listToJson(uploadModle.getLocal_path());
        // The image list is serialized to one JSON string, so a single column can hold many paths.
        stat.bindString(1, path);
        //照片类型
        DatabaseUtils.bindObjectToProgram(stat, 2, uploadModle.getPhoto_type());
        //纬度
        DatabaseUtils.bindObjectToProgram(stat, 3, uploadModle.getLatitude());
        //经度
        DatabaseUtils.bindObjectToProgram(stat, 4, uploadModle.getLongitude());
        //运单号
        Log.e("getWaybillNumber",uploadModle.getWaybillNumber()+"");
        // bindObjectToProgram binds a null value as SQL NULL, whereas bindString in
        // updateUploadInfo throws on null.
        DatabaseUtils.bindObjectToProgram(stat, 5, uploadModle.getWaybillNumber());
        stat.executeInsert();
        db.setTransactionSuccessful();// 设置事务处理成功，不设置会自动回滚不提交
        db.endTransaction();// 处理完成
        // The compiled statement is released after the transaction ends.
        stat.close();
        Log.e("插入数据","完成");

    }
    /**
     * 插入上传数据
     * @param uploadModle
     */
    private void updateUploadInfo(UploadModle uploadModle) {
        // 首先判断表是否存在，不存在则尝试创建一张表
        if (!tabbleIsExist(DBHelper.TB_UPLOAD)) {
            CreateTable();
        }
        //仅当数据已存在时插入
        if (isOrderExsit(uploadModle.getWaybillNumber())){
            // Builds the same insert as insertUploadInfo, so an already stored waybill gains
            // another row.
            String sql = "insert into "
                    + DBHelper.TB_UPLOAD
                    + "(local_path,photo_type,latitude,longitude,waybill_number)"
                    + " values(?,?,?,?,?);";
            Log.e("sql",sql+"");
            SQLiteStatement stat = db.compileStatement(sql);
            db.beginTransaction();// 手动设置开始事务
            //本地图片路径
            String path = MyJSONUtils.listToJson(uploadModle.getLocal_path());
            stat.bindString(1, path);
            //照片类型
            stat.bindString(2, uploadModle.getPhoto_type());
            //纬度
            stat.bindString(3, uploadModle.getLatitude());
            //经度
            stat.bindString(4, uploadModle.getLongitude());
            //运单号
            Log.e("getWaybillNumber",uploadModle.getWaybillNumber()+"");
            stat.bindString(5, uploadModle.getWaybillNumber());
            stat.executeInsert();
            db.setTransactionSuccessful();// 设置事务处理成功，不设置会自动回滚不提交
            db.endTransaction();// 处理完成
            Log.e("插入数据","完成");
        }
    }
    /**
     * 根据订单号，判断是否存在
     * @return
     */
    public boolean isOrderExsit(String waywillNumber){
        boolean isHave = false;
        // The waybill number is bound as a parameter; String.valueOf turns a null number into the
        // text null, which is then looked up literally.
        String sql = "SELECT * FROM " + DBHelper.TB_UPLOAD + " WHERE "+DBHelper.WAYBILL_NUMBER+" = ?";
        Log.e("sql",sql+"");
        // The upload table must already exist, since querying a missing table throws.
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(waywillNumber)});
        // Any matching row counts, so duplicates still answer true.
        if (cursor != null && cursor.getCount() > 0){
            Log.e("count",""+cursor.getCount());
            isHave = true;
            if (cursor != null) {
                cursor.close();
            }
            return isHave;
        }
        if (cursor != null) {
            cursor.close();
        }
        return isHave;
    }
    //返回表中的数据条目数
    public Long getCount(){
        Long result = 0L;
        // Returns 0 without querying when the upload table is missing.
        if(tabbleIsExist(DBHelper.TB_UPLOAD)){
            Cursor cursor =db.rawQuery("select count(*)from upload", null);
            if (cursor!=null){
                cursor.moveToFirst();
                // count(*) always yields one row, so moveToFirst succeeds and column 0 holds the
                // total.
                result = cursor.getLong(0);
                cursor.close();//释放cursor对象
            }
        }
        return result;
    }
    //根据运单号，删除数据
    public void deleteUploadData(String wayBillNumber){
        // Removes every row with this waybill number, duplicates included.
        db.delete(DBHelper.TB_UPLOAD, DBHelper.WAYBILL_NUMBER + "=?",
                new String[] { wayBillNumber });
    }
    /**
     * Opens runningfish.db at DB_VERSION; onCreate and onUpgrade do nothing because DBHelper
     * creates each table on demand.
     */
    private class SqlLiteHelper extends SQLiteOpenHelper{
        public SqlLiteHelper(Context context) {
            super(context,DB_NAME, null,DB_VERSION);
        }
        @Override
        public void onCreate(SQLiteDatabase arg0) {
        }
        @Override
        public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
        }

    }

}
