/*
 * Stores, lists and deletes arranger records through the content provider at
 * ArrangerContract.contentUri, so callers never write SQL. insertArranger stamps each row with the
 * current time, and queryArrangers reads rows back newest first into ArrangerEntity objects.
 * deleteArrangerByPath removes rows that match a file path.
 */
package com.dalvotix.client.arranger.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalvotix.client.arranger.entity.ArrangerEntity;

import java.util.ArrayList;

public class ArrangerDbUtils {

    public static void insertArranger(Context context, String title, String introduce, String filepath, String filetype, float playerTime) {
        ContentValues values = new ContentValues();
        values.put("_title", title);
        values.put("_introduce", introduce);
        values.put("_filepath", filepath);
        values.put("_filetype", filetype);
        // Wall-clock milliseconds at insert time; queryArrangers sorts on this column, so later
        // inserts come first.
        values.put("_add_time", System.currentTimeMillis());
        values.put("_player_time", playerTime);

        context.getContentResolver().insert(ArrangerContract.contentUri, values);
    }
    public static ArrayList<ArrangerEntity> queryArrangers(Context context) {
        ArrayList<ArrangerEntity> data = new ArrayList<>();

        Cursor cursor = context.getContentResolver().query(ArrangerContract.contentUri, null, null, null, "_add_time desc");
        if (cursor != null) {

            // An empty result makes moveToFirst fail and isAfterLast already true, so the loop is
            // skipped; that case and a null cursor both return an empty list.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ArrangerEntity entity = new ArrangerEntity();
                long add_time = cursor.getLong(cursor.getColumnIndexOrThrow("_add_time"));
                String introduce = cursor.getString(cursor.getColumnIndexOrThrow("_introduce"));
                String title = cursor.getString(cursor.getColumnIndexOrThrow("_title"));
                String filepath = cursor.getString(cursor.getColumnIndexOrThrow("_filepath"));
                entity.setAdd_time(add_time);
                entity.setIntroduce(introduce);
                entity.setTitle(title);
                // The stored file path goes into the entity's kgurl field; file type and player
                // time are not read back, and no id is set.
                entity.setKgurl(filepath);
                data.add(entity);
                cursor.moveToNext();
            }

            cursor.close();

        }
        return data;
    }

    public static void deleteArrangerByPath(Context context, String mFilePath) {
        String[] selectionArgs = new String[]{
                mFilePath
        };
        // Every row whose path equals mFilePath is removed, duplicates included; the value is
        // passed as a bound argument, not joined into the clause.
        context.getContentResolver().delete(ArrangerContract.contentUri, "_filepath= ?", selectionArgs);
    }
}
