/*
 * Keeps one process-wide SQLiteOpenHelper for the database file ufl.db at schema version 1. Its
 * only table, favor_label, holds one row per label and user, with integer counters and a required
 * state. The content provider gets it through getInstance, and the table is created the first time
 * the database is opened.
 */
package com.dalvotix.client.ufl.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FavorLabelDbHelper extends SQLiteOpenHelper {

    private FavorLabelDbHelper(Context context) {
        super(context, "ufl.db", null, version);
    }

    private static FavorLabelDbHelper instance;

    private static int version = 1;

    /**
     * Builds the helper lazily from the first context passed in; later calls return that same
     * instance whatever context they pass.
     */
    public static FavorLabelDbHelper getInstance(Context c) {
        if (instance == null) {
            instance = new FavorLabelDbHelper(c);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only label, user_id and state are required; each counter column may be null. The "if not
        // exists" clause keeps a repeated create from failing.
        db.execSQL("create table if not exists favor_label(_id integer primary key autoincrement," +
                "label text not null," +
                "user_id text not null," +
                "collection integer ," +
                "comment integer ," +
                "share integer ," +
                "support integer ," +
                "download integer ," +
                "thumb_up integer ," +
                "play_whole integer ," +
                "play_initiative integer ," +
                "play_cycle integer ," +
                "cut_song integer ," +
                "state integer not null" +
                ")");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int old, int newVer) {


    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int old, int newVer) {


    }
}
