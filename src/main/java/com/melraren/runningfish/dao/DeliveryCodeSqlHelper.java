/*
 * Keeps a small history of scanned codes in its own SQLite database. push deletes any existing row
 * for the code, reinserts it and trims the table to four rows. queryAll reads the rows back in
 * reverse order, so the latest push comes first. One lazily created instance is shared through
 * getInstance.
 */
package com.melraren.runningfish.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melraren.runningfish.bean.ScanHistory;

import java.util.ArrayList;
import java.util.List;

public class DeliveryCodeSqlHelper extends SQLiteOpenHelper {

    private static DeliveryCodeSqlHelper instance;

    /**
     * Double-checked lazy creation; the Context of the first caller is the one the helper keeps.
     */
    public static DeliveryCodeSqlHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DeliveryCodeSqlHelper.class) {
                if (instance == null) {
                    instance = new DeliveryCodeSqlHelper(context);
                }
            }
        }
        return instance;
    }

    private DeliveryCodeSqlHelper(Context context) {
        super(context, "sign-scan-history", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // code is the primary key, so each code can appear only once; push relies on deleting the
        // old row before it reinserts.
        db.execSQL("create table history (code varchar(256) primary key, lastest_visited integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public List<ScanHistory> queryAll(){
        // This stays null only if the query returns no cursor; an empty table gives an empty list.
        List<ScanHistory> result = null;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("history",null, null, null, null, null, null);
        if(cursor != null) {
            result = new ArrayList<>();
            // 移到末尾之后，倒序读取，最新的记录在前
            cursor.moveToPosition(cursor.getCount());
            ScanHistory item = null;
            while(cursor.moveToPrevious()){
                item = new ScanHistory();
                item.code = cursor.getString(0);
                item.latestVisited = cursor.getInt(1);
                result.add(item);
            }
            cursor.close();
        }
        return result;
    }

    /**
     * 按时间顺序记录历史，组织数量最多4条
     * @param history
     */
    public void push(ScanHistory history) {
        ContentValues values;
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query("history", null, "code=?", new String[]{history.code}, null, null, null);
        if (cursor != null && cursor.moveToNext()) {
            db.delete("history", "code=?", new String[]{history.code});
        }
        if (cursor != null) {
            cursor.close();
        }
        // Only code is written, so lastest_visited stays NULL and queryAll reads it back as 0
        // through getInt.
        values = new ContentValues();
        values.put("code", history.code);
        db.insert("history", null, values);
        cursor = db.rawQuery("select count(*) from history", null);
        if(cursor != null) {
            if(cursor.moveToNext()) {
                int total = cursor.getInt(0);
                // Example: with five rows after the insert, margin is 1 and the first code the
                // subquery returns is deleted, leaving four.
                if(total > 4) {
                    int margin = total - 4;
                    db.execSQL("delete from history where code in (select code from history limit 0 , ?)", new Object[]{margin});
                }
                cursor.close();
            }
        }
        db.close();
    }

}
