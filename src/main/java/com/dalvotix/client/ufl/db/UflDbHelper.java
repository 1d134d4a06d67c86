/*
 * Opens the SQLite database "ufl.db" at version 1 through a lazily created singleton helper. On
 * first creation it builds the favor_label table: a label and user_id, one nullable integer
 * counter per operation, and a required state. The counter columns match the names that
 * ResolverLogStore reads and writes.
 */
package com.dalvotix.client.ufl.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UflDbHelper extends SQLiteOpenHelper {

    private static UflDbHelper instance;
    /**
     * Passed to SQLiteOpenHelper, and raising it would trigger onUpgrade, which does nothing.
     */
    private static int version = 1;

    private UflDbHelper(Context context) {
        super(context, "ufl.db", null, version);
    }

    public static UflDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new UflDbHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists favor_label(_id integer primary key autoincrement,label text not null,user_id text not null,collection integer ,comment integer ,share integer ,support integer ,download integer ,thumb_up integer ,play_whole integer ,play_initiative integer ,play_cycle integer ,cut_song integer ,state integer not null)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Overridden with an empty body so that opening a newer database file does not throw, as the
     * default SQLiteOpenHelper downgrade does.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
