/*
 * Keeps search keywords in AccSongProvider's search table. add removes any equal keyword before
 * inserting it with the current time, and getAll reads the values sorted by that time, newest
 * first.
 */
package com.dalvotix.client.live_audio.accsong.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * The accompaniment search history in AccSongProvider's search table, newest first; a keyword is
 * kept once.
 */
public class SearchHistoryHelper {

    private SearchHistoryHelper() {
    }

    public static List<String> getAll(Context context) {
        List<String> list = new ArrayList<>();
        // A null cursor gives an empty list.
        Cursor cursor = context.getContentResolver().query(AccSongProvider.searchsUri, null, null, null, "search_modified_date desc");
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                list.add(cursor.getString(cursor.getColumnIndexOrThrow("search_value")));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** Stores the keyword as the newest entry. */
    public static void add(Context context, String keyword) {
        // Deleting first means a repeated keyword, such as searching "love" twice, leaves one row
        // carrying the newer time.
        delete(context, keyword);
        ContentValues values = new ContentValues();
        values.put("search_value", keyword);
        values.put("search_modified_date", System.currentTimeMillis());
        context.getContentResolver().insert(AccSongProvider.searchsUri, values);
    }

    public static void delete(Context context, String keyword) {
        // Removes only rows whose search_value matches exactly.
        context.getContentResolver().delete(AccSongProvider.searchsUri, "search_value = ?", new String[]{keyword});
    }

    public static void clear(Context context) {
        // A null selection deletes every row in the table.
        context.getContentResolver().delete(AccSongProvider.searchsUri, null, null);
    }
}
