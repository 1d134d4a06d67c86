/*
 * Opens the SQLite file "coolshot_record.db" at schema version 1 and, on first creation, builds
 * the record and record-part tables through their table classes.
 */
package com.zaltatro.coolshot.maven.draft.a;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaltatro.coolshot.maven.draft.RecordTable;
import com.zaltatro.coolshot.maven.mv.preview.RecordPartTable;

public class RecordDbHelper extends SQLiteOpenHelper {

    public RecordDbHelper(Context context) {
        super(context, "coolshot_record.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        RecordTable.createTable(db);
        RecordPartTable.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs each step in order from oldVersion+1 up to newVersion, e.g. going from 1 to 3 calls
        // migrateToVersion(2) and then migrateToVersion(3).
        for (int i = oldVersion + 1; i <= newVersion; i++) {
            migrateToVersion(db, i);
        }
    }

    // No schema changes are defined for any version yet.
    private void migrateToVersion(SQLiteDatabase db, int version) {
    }
}
