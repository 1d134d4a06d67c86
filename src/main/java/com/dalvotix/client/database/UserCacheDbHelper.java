/*
 * Opens a caller-named SQLite file at schema version 7 and upgrades the client_user_cache8 table
 * in it step by step; onCreate creates nothing. onUpgrade calls migrate once per target version,
 * and each call acts only on that target while passing the starting version along.
 */
package com.dalvotix.client.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaltatro.framework.component.debug.KGLog;

public class UserCacheDbHelper extends SQLiteOpenHelper {
    private String tableName;

    public UserCacheDbHelper(Context context, String name, String tableName) {
        super(context, name, null, 7);
        this.tableName = tableName;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        KGLog.d("onUpgrade", "onUpgrade");
        // Each step receives the original oldVersion and one target version. Upgrading from 4 to 7
        // calls migrate(db, 4, 5), (4, 6) and (4, 7), which add bigV, isXt and whiteList in turn.
        for (int i = oldVersion + 1; i <= newVersion; i++) {
            migrate(sqLiteDatabase, oldVersion, i);
        }
    }


    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private void migrate(SQLiteDatabase db, int oldVersion, int newVersion) {

        // The table is dropped only when the upgrade started at version 1 or 2 and this call
        // targets version 3.
        if ((oldVersion == 1 || oldVersion == 2) && newVersion == 3) {
            //先删除旧数据库table
            db.execSQL("DROP TABLE IF EXISTS " + "client_user_cache8");
        }
        else if (newVersion == 4) {
            if (tableName.equals("client_user_cache8")) {

            }
        }
        else if (newVersion == 5) {
            //增加大V字段
            String colum = "bigV";
            // Each column step checks hasColumn first and catches a failed ALTER, printing the
            // stack trace, so one failed step does not stop the later steps.
            if (!hasColumn(db, "client_user_cache8", colum)) {
                try {
                    db.execSQL("ALTER TABLE client_user_cache8 ADD " + colum + " INTEGER");
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        else if (newVersion == 6) {
            String colum = "isXt";
            if (!hasColumn(db, "client_user_cache8", colum)) {
                try {
                    db.execSQL("ALTER TABLE client_user_cache8 ADD " + colum + " INTEGER");
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        else if (newVersion == 7) {
            String colum = "whiteList";
            if (!hasColumn(db, "client_user_cache8", colum)) {
                try {
                    db.execSQL("ALTER TABLE client_user_cache8 ADD " + colum + " INTEGER");
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A failed query is swallowed and reported as false, which lets migrate attempt the ALTER.
     */
    public boolean hasColumn(SQLiteDatabase db, String tableName, String columName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            //sqlite_master 存放每个表的架构信息，按表名查建表语句中是否含有该列名
            cursor = db.rawQuery("select * from sqlite_master where name = ? and sql like ?", new String[]{tableName, "%" + columName + "%"});
            if (cursor != null && cursor.moveToFirst()) {
                result = true;
            }
        }
        catch (Exception e) {
        }
        finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

}
