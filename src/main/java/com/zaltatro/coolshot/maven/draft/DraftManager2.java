/*
 * Reads and writes draft rows through a lazily opened RecordDbHelper database, converting each row
 * to and from DraftInfo. Every public method and the db accessor is synchronized on the class, so
 * calls from different threads run one at a time. A draft goes from state 0 to 1 through
 * updateDraftState, and deleteDraft removes both the row and the folder that holds the draft's
 * model file.
 */
package com.zaltatro.coolshot.maven.draft;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaltatro.coolshot.maven.draft.a.RecordDbHelper;
import com.zaltatro.coolshot.config.AppContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The 合拍 drafts, kept in the record_draft table of coolshot_record.db. A draft in state 0 is
 * being published; state 1 puts it in the drafts box (getDrafts).
 */
public class DraftManager2 {

    private static RecordDbHelper dbHelper;

    /**
     * The helper is made once on first use; getWritableDatabase is asked for on every access and
     * opens, creates or upgrades the file as needed.
     */
    private static synchronized SQLiteDatabase db() {
        if (dbHelper == null) {
            dbHelper = new RecordDbHelper(AppContext.getInstance().getApplication());
        }
        return dbHelper.getWritableDatabase();
    }

    /** Saves the draft, replacing the one with the same key. */
    public static synchronized void addDraft(DraftInfo info) {
        ContentValues values = new ContentValues();
        values.put(RecordTable.KEY, info.key);
        values.put(RecordTable.TYPE, info.type);
        values.put(RecordTable.MODEL_PATH, info.modelPath);
        values.put(RecordTable.THUMB, info.thumb);
        values.put(RecordTable.SAVE_TIME, info.saveTime);
        // CONFLICT_REPLACE relies on the UNIQUE key column: saving again under an existing key
        // deletes the old row and inserts a new one with a new _id.
        db().insertWithOnConflict(RecordTable.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The draft saved under key, or null. */
    public static synchronized DraftInfo getDraft(String key) {
        // String.valueOf turns a null key into the text "null", which is then matched as that
        // literal text.
        List<DraftInfo> list = query(RecordTable.KEY + "=?", new String[]{String.valueOf(key)});
        return list.isEmpty() ? null : list.get(0);
    }

    /** The drafts in the drafts box (state 1), newest first. */
    public static synchronized List<DraftInfo> getDrafts() {
        // Drafts still in state 0 are left out; the newest-first order comes from query.
        return query(RecordTable.TYPE + "=?", new String[]{"1"});
    }

    public static synchronized void updateDraftState(int state, String key) {
        ContentValues values = new ContentValues();
        values.put(RecordTable.TYPE, state);
        db().update(RecordTable.TABLE_NAME, values, RecordTable.KEY + "=?", new String[]{String.valueOf(key)});
    }

    /** Removes the draft saved under key and its folder of copied files. */
    public static synchronized void deleteDraft(String key) {
        // The row is read before it is deleted because the folder to remove is only known from its
        // model path.
        DraftInfo info = getDraft(key);
        db().delete(RecordTable.TABLE_NAME, RecordTable.KEY + "=?", new String[]{String.valueOf(key)});
        if (info != null && info.modelPath != null) {
            // The whole parent folder of the model file goes, together with anything else stored
            // in it.
            deleteFile(new File(info.modelPath).getParentFile());
        }
    }

    /**
     * Both lookups share this: rows ordered by save time descending, and the cursor closed in
     * finally even when reading a column throws.
     */
    private static List<DraftInfo> query(String selection, String[] args) {
        List<DraftInfo> list = new ArrayList<>();
        Cursor cursor = db().query(RecordTable.TABLE_NAME, null, selection, args, null, null,
                RecordTable.SAVE_TIME + " DESC");
        try {
            while (cursor.moveToNext()) {
                DraftInfo info = new DraftInfo();
                info.key = cursor.getString(cursor.getColumnIndex(RecordTable.KEY));
                info.type = cursor.getInt(cursor.getColumnIndex(RecordTable.TYPE));
                info.modelPath = cursor.getString(cursor.getColumnIndex(RecordTable.MODEL_PATH));
                info.thumb = cursor.getString(cursor.getColumnIndex(RecordTable.THUMB));
                info.saveTime = cursor.getLong(cursor.getColumnIndex(RecordTable.SAVE_TIME));
                list.add(info);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Depth first: children go before their folder, since a folder with contents cannot be
     * deleted.
     */
    private static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}
