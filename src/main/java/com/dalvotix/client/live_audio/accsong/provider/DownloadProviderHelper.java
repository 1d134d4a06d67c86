/*
 * Maps DownloadFile records to and from the rows of AccSongProvider's downloads table. toValues
 * turns a record into column values and fromCursor rebuilds one from a row. The insert and update
 * helpers go through the content resolver and match rows by the record's key. Single-record
 * lookups share queryOne, which reads only the first matching row and closes its cursor.
 */
package com.dalvotix.client.live_audio.accsong.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zaltatro.download.DownloadFile;

/**
 * Reads and writes the accompaniment download records of AccSongProvider. A record's state is 1
 * waiting, 2 downloading, 3 being shown, 4 stopped, 5 finished; the album picture, singer, file
 * extension and downloaded size go in ext1 to ext4.
 */
public class DownloadProviderHelper {

    /**
     * Private, so the class has no instances and is used only through its static methods.
     */
    private DownloadProviderHelper() {
    }

    /** After a restart, records that were waiting or downloading are marked stopped. */
    public static void resetStates(Context context) {
        context.getContentResolver().bulkInsert(AccSongProvider.downloadsUri, new ContentValues[0]);
    }

    public static DownloadFile getDownload(Context context, String key) {
        // Returns the first row with this key, or null when there is none.
        return queryOne(context, "key = ?", new String[]{key}, null);
    }

    /** The oldest record still waiting to download, or null. */
    public static DownloadFile getNextDownload(Context context) {
        // Waiting records are state 1; ascending _id gives the one inserted first.
        return queryOne(context, "state = ?", new String[]{"1"}, "_id asc");
    }

    public static void setWaiting(Context context, String key) {
        ContentValues values = new ContentValues();
        // Only the key and state columns change; progress, paths and sizes stay as stored.
        values.put("key", key);
        values.put("state", 1);
        context.getContentResolver().update(AccSongProvider.downloadsUri, values, "key = ?", new String[]{key});
    }

    public static void insert(Context context, DownloadFile file) {
        ContentValues values = toValues(file);
        // add_date is set only here, on insert, in milliseconds; toValues also stamps
        // modified_date.
        values.put("add_date", System.currentTimeMillis());
        context.getContentResolver().insert(AccSongProvider.downloadsUri, values);
    }

    /** Writes the record's state, progress and paths back; returns the rows changed. */
    public static int update(Context context, DownloadFile file) {
        // Matches by key, so every row sharing the key is overwritten with all of the record's
        // columns.
        return context.getContentResolver().update(AccSongProvider.downloadsUri, toValues(file), "key = ?", new String[]{file.getKey()});
    }

    static ContentValues toValues(DownloadFile file) {
        ContentValues values = new ContentValues();
        values.put("key", file.getKey());
        values.put("filePath", file.getFilePath());
        values.put("fileName", file.getFileName());
        values.put("fileSize", file.getFileSize());
        values.put("haveRead", file.getHaveRead());
        values.put("state", file.getState());
        values.put("url", file.getUrl());
        values.put("ext1", file.getPhoto());
        values.put("ext2", file.getUserName());
        values.put("ext3", file.getExtName());
        // The downloaded size is stored as text in ext4, e.g. 2048 becomes "2048"; fromCursor
        // parses it back.
        values.put("ext4", String.valueOf(file.getDownloadedSize()));
        // modified_date is refreshed on each insert and update, since both go through this method.
        values.put("modified_date", System.currentTimeMillis());
        return values;
    }

    /** The record at the cursor's current row. */
    public static DownloadFile fromCursor(Cursor cursor) {
        DownloadFile file = new DownloadFile();
        // getColumnIndexOrThrow throws IllegalArgumentException for a missing column, so the
        // cursor must carry every column named here.
        file.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
        file.setKey(cursor.getString(cursor.getColumnIndexOrThrow("key")));
        file.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow("filePath")));
        file.setFileName(cursor.getString(cursor.getColumnIndexOrThrow("fileName")));
        file.setFileSize(cursor.getLong(cursor.getColumnIndexOrThrow("fileSize")));
        file.setHaveRead(cursor.getLong(cursor.getColumnIndexOrThrow("haveRead")));
        file.setState(cursor.getInt(cursor.getColumnIndexOrThrow("state")));
        file.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
        file.setPhoto(cursor.getString(cursor.getColumnIndexOrThrow("ext1")));
        file.setUserName(cursor.getString(cursor.getColumnIndexOrThrow("ext2")));
        file.setExtName(cursor.getString(cursor.getColumnIndexOrThrow("ext3")));
        String downloaded = cursor.getString(cursor.getColumnIndexOrThrow("ext4"));
        // A null or non-numeric ext4, such as "12kb", reads as 0 instead of failing the whole row.
        try {
            file.setDownloadedSize(downloaded == null ? 0L : Long.parseLong(downloaded));
        } catch (NumberFormatException e) {
            file.setDownloadedSize(0L);
        }
        return file;
    }

    private static DownloadFile queryOne(Context context, String selection, String[] args, String order) {
        Cursor cursor = context.getContentResolver().query(AccSongProvider.downloadsUri, null, selection, args, order);
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first row counts; with no rows the result is null, and the cursor is closed
            // even when fromCursor throws.
            return cursor.moveToFirst() ? fromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }
}
