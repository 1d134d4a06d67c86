/*
 * Defines the record_part table's name, column names and content URI, and creates the table. The
 * UNIQUE(_grid_id,_index) constraint allows one row per grid and index, so each grid has at most
 * one -1 screen row. The built SQL is "CREATE TABLE IF NOT EXISTS record_part (_id INTEGER PRIMARY
 * KEY AUTOINCREMENT,_grid_id INTEGER,_duration LONG,_path TEXT,_index INTEGER,_type INTEGER,
 * UNIQUE(_grid_id,_index))".
 */
package com.zaltatro.coolshot.maven.mv.preview;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zaltatro.coolshot.maven.draft.content.BaseDataBaseProvider;

/**
 * <p>MV录制的视频片段数据库表定义</p>
 */
public class RecordPartTable {

    static final String TABLE_NAME = "record_part";
    static final String ID = "_id";
    static final String GRID_ID = "_grid_id";
    static final String DURATION = "_duration";
    static final String FILE_PATH = "_path";
    static final String INDEX = "_index";
    static final String TYPE = "_type";

    public static Uri contentUri = BaseDataBaseProvider.buildUri(TABLE_NAME);

    public static void createTable(SQLiteDatabase database) {
        String requiredUnique = String.format("%s,%s", GRID_ID, INDEX);
        StringBuilder create = new StringBuilder(String.format("CREATE TABLE IF NOT EXISTS %s", TABLE_NAME));
        create.append(" (");
        create.append(String.format("%s INTEGER PRIMARY KEY AUTOINCREMENT,", ID));
        create.append(String.format("%s INTEGER,", GRID_ID));
        create.append(String.format("%s LONG,", DURATION));
        create.append(String.format("%s TEXT,", FILE_PATH));
        create.append(String.format("%s INTEGER,", INDEX));
        create.append(String.format("%s INTEGER,", TYPE));
        create.append(String.format(" UNIQUE(%s)", requiredUnique));
        create.append(")");
        // IF NOT EXISTS makes a repeated call leave an existing table and its rows as they are.
        database.execSQL(create.toString());
    }

}
