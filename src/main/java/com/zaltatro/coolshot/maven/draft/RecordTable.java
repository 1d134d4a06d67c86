/*
 * Names the columns of the draft table and creates it. The UNIQUE constraint on the key column is
 * what lets DraftManager2 replace a draft saved under the same key.
 */
package com.zaltatro.coolshot.maven.draft;

import android.database.sqlite.SQLiteDatabase;

/**
 * <p>合拍草稿数据库表定义</p>
 * One row a draft, unique by the key of its video model.
 */
public class RecordTable {

    static final String TABLE_NAME = "record_draft";
    static final String ID = "_id";
    static final String KEY = "_key";
    static final String TYPE = "_type";
    static final String MODEL_PATH = "_model_path";
    static final String THUMB = "_thumb";
    static final String SAVE_TIME = "_save_time";

    public static void createTable(SQLiteDatabase database) {
        // IF NOT EXISTS lets this run on a database that already has the table without error; save
        // time is kept as an INTEGER so rows can be ordered by it.
        database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + KEY + " TEXT,"
                + TYPE + " INTEGER,"
                + MODEL_PATH + " TEXT,"
                + THUMB + " TEXT,"
                + SAVE_TIME + " INTEGER,"
                + " UNIQUE(" + KEY + "))");
    }
}
