/*
 * Static helpers that read and write saved entries through the content resolver at the contract
 * URI, so every call goes through the app's provider rather than opening the database directly.
 * Inserting stamps the current time, querying returns rows newest first as ArrangerEntity objects,
 * and deleting removes rows by file path.
 */
package com.dalvotix.client.arranger.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalvotix.client.arranger.entity.ArrangerEntity;

import java.util.ArrayList;

public class ArrangerDao {

    public static void insertEntry(Context context, String title, String introduce,
                                   String filePath, String fileType,float time) {
        ContentValues values = new ContentValues();
        values.put("_title", title);
        values.put("_introduce", introduce);
        values.put("_filepath", filePath);
        values.put("_filetype", fileType);
        // The add time is set here, not by the caller, and queryEntries sorts on it.
        values.put("_add_time", System.currentTimeMillis());
        values.put("_player_time", time);
        context.getContentResolver().insert(ArrangerContract.contentUri, values);
    }

    public static ArrayList<ArrangerEntity> queryEntries(Context context) {
        ArrayList<ArrangerEntity> res = new ArrayList<>();

        Cursor cursor = context.getContentResolver().query(ArrangerContract.contentUri,
                null,
                null,
                null,
                "_add_time desc");

        if (cursor != null) {
            // On an empty cursor moveToFirst leaves it after the last row, so the loop is skipped
            // and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ArrangerEntity entry = new ArrangerEntity();
                entry.setAdd_time(cursor.getLong(cursor.getColumnIndexOrThrow("_add_time")));
                entry.setIntroduce(cursor.getString(cursor.getColumnIndexOrThrow("_introduce")));
                entry.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("_title")));
                // The stored file path is carried in the entity's kgurl field.
                entry.setKgurl(cursor.getString(cursor.getColumnIndexOrThrow("_filepath")));
                res.add(entry);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return res;
    }

    public static void deleteEntry(Context context,String path){
        // Every row with exactly this path is deleted, so duplicate saves of one file go together.
        String where="_filepath= ?";
        String[] whereArgs={path};
        context.getContentResolver().delete(ArrangerContract.contentUri,where,whereArgs);
    }
}
