/*
 * Stores DownloadFile records in the provider at KugouDownload.CONTENT_URI and reads them back.
 * Insert and update copy the DownloadFile fields into ContentValues under the KugouDownloadColumns
 * names and stamp a timestamp column chosen by the operation. Update and the keyed deletes find
 * rows by the KEY column. Every query rebuilds DownloadFile objects by looking columns up by name,
 * so each column read must exist in the provider's full projection. The class keeps no state, and
 * only updateDownloadFile is synchronized.
 */
package com.zaltatro.framework.download.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zaltatro.download.DownloadFile;
import com.zaltatro.android.qmethod.pandoraex.wrapper.CursorQueryHelper;
import com.zaltatro.framework.download.provider.KugouMedia.KugouDownload;
import com.zaltatro.framework.download.provider.KugouMedia.KugouDownloadColumns;
import com.zaltatro.framework.download.provider.KugouMedia.KugouMediaColumns;

import java.util.ArrayList;
import java.util.List;

public class KGDBOperation {

    /**
     * Every field is written, including the key, and ADD_DATE is stamped with the current time;
     * MODIFIED_DATE is not set here. The new row id comes from the last segment of the returned
     * URI, so .../caches/15 gives 15. The result is -1 when the provider returns no URI.
     */
    public static long insertDownloadFile(Context context, DownloadFile downloadFile) {
        ContentValues values = new ContentValues();
        values.put(KugouDownloadColumns.FILE_NAME, downloadFile.getFileName());
        values.put(KugouDownloadColumns.MIME_TYPE, downloadFile.getMimeType());
        values.put(KugouDownloadColumns.KEY, downloadFile.getKey());
        values.put(KugouDownloadColumns.CLASSID, downloadFile.getClassId());
        values.put(KugouDownloadColumns.EXT1, downloadFile.getExt1());
        values.put(KugouDownloadColumns.EXT2, downloadFile.getExt2());
        values.put(KugouDownloadColumns.EXT3, downloadFile.getExt3());
        values.put(KugouDownloadColumns.EXT4, downloadFile.getExt4());
        values.put(KugouDownloadColumns.EXT5, downloadFile.getExt5());
        values.put(KugouDownloadColumns.FILE_SIZE, downloadFile.getFileSize());
        values.put(KugouDownloadColumns.HAVE_READ, downloadFile.getHaveRead());
        values.put(KugouDownloadColumns.FILE_PATH, downloadFile.getFilePath());
        values.put(KugouDownloadColumns.STATE, downloadFile.getState());
        long currentTimeMillis=System.currentTimeMillis();
        values.put(KugouMediaColumns.ADD_DATE, currentTimeMillis);
        Uri uri = context.getContentResolver().insert(KugouDownload.CONTENT_URI, values);
        if (uri != null) {
            return ContentUris.parseId(uri);
        }
        return -1;
    }

    /**
     * Updates the stored fields of every row whose KEY equals the file's key and stamps
     * MODIFIED_DATE; the key and ADD_DATE are not written. An unknown key changes nothing and
     * returns false; no row is inserted. The lock is the class object and only serializes calls to
     * this method, not inserts, deletes or queries.
     */
    public static synchronized boolean updateDownloadFile(Context context, DownloadFile downloadFile) {
        ContentValues values = new ContentValues();
        values.put(KugouDownloadColumns.FILE_NAME, downloadFile.getFileName());
        values.put(KugouDownloadColumns.MIME_TYPE, downloadFile.getMimeType());
        values.put(KugouDownloadColumns.CLASSID, downloadFile.getClassId());
        long currentTimeMillis=System.currentTimeMillis();
        values.put(KugouMediaColumns.MODIFIED_DATE, currentTimeMillis);
        values.put(KugouDownloadColumns.EXT1, downloadFile.getExt1());
        values.put(KugouDownloadColumns.EXT2, downloadFile.getExt2());
        values.put(KugouDownloadColumns.EXT3, downloadFile.getExt3());
        values.put(KugouDownloadColumns.EXT4, downloadFile.getExt4());
        values.put(KugouDownloadColumns.EXT5, downloadFile.getExt5());
        values.put(KugouDownloadColumns.FILE_SIZE, downloadFile.getFileSize());
        values.put(KugouDownloadColumns.HAVE_READ, downloadFile.getHaveRead());
        values.put(KugouDownloadColumns.FILE_PATH, downloadFile.getFilePath());
        values.put(KugouDownloadColumns.STATE, downloadFile.getState());
        String where = KugouDownloadColumns.KEY + " = ? " ;
        String[] whereArgs = new String[]{
                downloadFile.getKey()};
        return (context.getContentResolver().update(KugouDownload.CONTENT_URI, values, where,
                whereArgs) > 0);
    }

    /**
     * The id is turned into text and matched against KEY, not _ID, so 42 deletes rows whose key is
     * "42". Returns true when any row was removed.
     */
    public static boolean deleteDownloadFile(Context context, long downloadId) {
        String where = KugouDownloadColumns.KEY + " = ? ";
        String[] whereArgs = new String[]{
                String.valueOf(downloadId)};
        return (context.getContentResolver().delete(KugouDownload.CONTENT_URI, where,
                whereArgs) > 0);
    }

    /**
     * Uses the same KEY match as the long overload. A null key or context returns false without
     * touching the provider, and String.valueOf leaves a non-null String unchanged.
     */
    public static boolean deleteDownloadFile(Context context, String downloadId) {
        if (downloadId == null) {
            return false;
        }
        if (context == null) {
            return false;
        }
        String where = KugouDownloadColumns.KEY + " = ? ";
        String[] whereArgs = new String[]{
                String.valueOf(downloadId)};
        return (context.getContentResolver().delete(KugouDownload.CONTENT_URI, where,
                whereArgs) > 0);
    }


    public static void deleteDownloadFile(Context context) {
        // Passing no selection asks the provider, by ContentResolver convention, to delete every
        // row.
        context.getContentResolver().delete(KugouDownload.CONTENT_URI, null, null);
    }

    /**
     * Only the first row whose KEY matches is read, with every column. The result is null when the
     * cursor is null or empty. A null key is bound as the text "null" through String.valueOf.
     */
    public static DownloadFile queryDownloadFileAll(Context context, String downloadKey) {
        String where = KugouDownloadColumns.KEY + " = ? ";
        String[] whereArgs = new String[]{
                String.valueOf(downloadKey)};

        Cursor cursor =
                CursorQueryHelper.query(context.getContentResolver(),KugouDownload.CONTENT_URI, null, where, whereArgs, null);
        DownloadFile downloadFile = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                downloadFile = new DownloadFile();
                downloadFile.setId(cursor.getLong(cursor
                        .getColumnIndexOrThrow(KugouMediaColumns._ID)));
                downloadFile.setFilePath(cursor.getString(cursor
                        .getColumnIndexOrThrow(KugouDownloadColumns.FILE_PATH)));

                downloadFile.setFileName(cursor.getString(cursor
                        .getColumnIndexOrThrow(KugouDownloadColumns.FILE_NAME)));
                downloadFile.setMimeType(cursor.getString(cursor
                        .getColumnIndexOrThrow(KugouDownloadColumns.MIME_TYPE)));

                downloadFile.setKey(cursor.getString(cursor
                        .getColumnIndexOrThrow(KugouDownloadColumns.KEY)));
                downloadFile.setClassId(cursor.getInt(cursor
                        .getColumnIndexOrThrow(KugouDownloadColumns.CLASSID)));

                downloadFile.setExt1(cursor.getString(cursor
                        .getColumnIndexOrThrow(KugouDownloadColumns.EXT1)));
                downloadFile.setExt2(cursor.getString(cursor
                        .getColumnIndexOrThrow(KugouDownloadColumns.EXT2)));
                downloadFile.setExt3(cursor.getString(cursor
                        .getColumnIndexOrThrow(KugouDownloadColumns.EXT3)));
                downloadFile.setExt4(cursor.getString(cursor
                        .getColumnIndexOrThrow(KugouDownloadColumns.EXT4)));
                downloadFile.setExt5(cursor.getString(cursor
                        .getColumnIndexOrThrow(KugouDownloadColumns.EXT5)));

                downloadFile.setState(cursor.getInt(cursor
                        .getColumnIndexOrThrow(KugouDownloadColumns.STATE)));

                downloadFile.setHaveRead(cursor.getLong(cursor
                        .getColumnIndexOrThrow(KugouDownloadColumns.HAVE_READ)));
                downloadFile.setFilePath(cursor.getString(cursor
                        .getColumnIndexOrThrow(KugouDownloadColumns.FILE_PATH)));
                downloadFile.setFileSize(cursor.getLong(cursor
                        .getColumnIndexOrThrow(KugouDownloadColumns.FILE_SIZE)));

            }
            // The cursor is closed on both the found and the not-found paths.
            cursor.close();
        }
        return downloadFile;
    }

    /**
     * Like queryDownloadFileAll, but STATE must also match. Both values are bound as text: key
     * "abc" and state 2 give the arguments "abc" and "2". Returns the first match, or null.
     */
    public static DownloadFile queryDownloadFile(Context context, String downloadKey, int state) {
        String where = KugouDownloadColumns.KEY + " = ? and " + KugouDownloadColumns.STATE
                + " = ? ";
        String[] whereArgs = new String[]{
                String.valueOf(downloadKey), String.valueOf(state)};
        Cursor cursor =
                CursorQueryHelper.query(context.getContentResolver(),KugouDownload.CONTENT_URI, null, where, whereArgs, null);
        DownloadFile downloadFile = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                downloadFile = new DownloadFile();
                downloadFile.setId(cursor.getLong(cursor
                        .getColumnIndexOrThrow(KugouMediaColumns._ID)));
                downloadFile.setFileName(cursor.getString(cursor
                        .getColumnIndexOrThrow(KugouDownloadColumns.FILE_NAME)));
                downloadFile.setMimeType(cursor.getString(cursor
                        .getColumnIndexOrThrow(KugouDownloadColumns.MIME_TYPE)));

                downloadFile.setState(cursor.getInt(cursor
                        .getColumnIndexOrThrow(KugouDownloadColumns.STATE)));

                downloadFile.setKey(cursor.getString(cursor
                        .getColumnIndexOrThrow(KugouDownloadColumns.KEY)));
                downloadFile.setClassId(cursor.getInt(cursor
                        .getColumnIndexOrThrow(KugouDownloadColumns.CLASSID)));

                downloadFile.setExt1(cursor.getString(cursor
                        .getColumnIndexOrThrow(KugouDownloadColumns.EXT1)));
                downloadFile.setExt2(cursor.getString(cursor
                        .getColumnIndexOrThrow(KugouDownloadColumns.EXT2)));
                downloadFile.setExt3(cursor.getString(cursor
                        .getColumnIndexOrThrow(KugouDownloadColumns.EXT3)));
                downloadFile.setExt4(cursor.getString(cursor
                        .getColumnIndexOrThrow(KugouDownloadColumns.EXT4)));
                downloadFile.setExt5(cursor.getString(cursor
                        .getColumnIndexOrThrow(KugouDownloadColumns.EXT5)));

                downloadFile.setState(cursor.getInt(cursor
                        .getColumnIndexOrThrow(KugouDownloadColumns.STATE)));

                downloadFile.setHaveRead(cursor.getLong(cursor
                        .getColumnIndexOrThrow(KugouDownloadColumns.HAVE_READ)));
                downloadFile.setFilePath(cursor.getString(cursor
                        .getColumnIndexOrThrow(KugouDownloadColumns.FILE_PATH)));
                downloadFile.setFileSize(cursor.getLong(cursor
                        .getColumnIndexOrThrow(KugouDownloadColumns.FILE_SIZE)));

            }
            cursor.close();
        }
        return downloadFile;
    }

    /**
     * Sorts by DEFAULT_SORT_ORDER, which is the _ID column, so rows come back in ascending id
     * order.
     */
    public static List<DownloadFile> queryDownloadFile(Context context, String where,
            String[] whereArg) {
        return queryDownloadFile(context, where, whereArg, KugouDownload.DEFAULT_SORT_ORDER);
    }

    /**
     * where and whereArg pass through unchanged, and null for both selects every row.
     * getDownloadFileFromCursor consumes and closes the cursor.
     */
    public static List<DownloadFile> queryDownloadFile(Context context, String where,
            String[] whereArg, String sort) {
        Cursor cursor =
                CursorQueryHelper.query(context.getContentResolver(),KugouDownload.CONTENT_URI, null, where, whereArg, sort);
        return getDownloadFileFromCursor(cursor);
    }

    /**
     * Converts each row into a DownloadFile in cursor order and closes the cursor, so the caller
     * must not use it afterwards. A null cursor yields null, not an empty list. An empty cursor
     * yields an empty list, because isAfterLast is true when the count is zero.
     */
    public static List<DownloadFile> getDownloadFileFromCursor(Cursor cursor) {
        List<DownloadFile> downloadFiles = null;
        if (cursor != null) {
            // The capacity is sized from the row count, so the list does not grow while it fills.
            downloadFiles = new ArrayList<DownloadFile>(cursor.getCount());
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                DownloadFile downloadFile = new DownloadFile();
                downloadFile.setId(cursor.getLong(cursor
                        .getColumnIndexOrThrow(KugouMediaColumns._ID)));
                downloadFile.setFileName(cursor.getString(cursor
                        .getColumnIndexOrThrow(KugouDownloadColumns.FILE_NAME)));
                downloadFile.setMimeType(cursor.getString(cursor
                        .getColumnIndexOrThrow(KugouDownloadColumns.MIME_TYPE)));

                downloadFile.setState(cursor.getInt(cursor
                        .getColumnIndexOrThrow(KugouDownloadColumns.STATE)));

                downloadFile.setKey(cursor.getString(cursor
                        .getColumnIndexOrThrow(KugouDownloadColumns.KEY)));
                downloadFile.setClassId(cursor.getInt(cursor
                        .getColumnIndexOrThrow(KugouDownloadColumns.CLASSID)));

                downloadFile.setExt1(cursor.getString(cursor
                        .getColumnIndexOrThrow(KugouDownloadColumns.EXT1)));
                downloadFile.setExt2(cursor.getString(cursor
                        .getColumnIndexOrThrow(KugouDownloadColumns.EXT2)));
                downloadFile.setExt3(cursor.getString(cursor
                        .getColumnIndexOrThrow(KugouDownloadColumns.EXT3)));
                downloadFile.setExt4(cursor.getString(cursor
                        .getColumnIndexOrThrow(KugouDownloadColumns.EXT4)));
                downloadFile.setExt5(cursor.getString(cursor
                        .getColumnIndexOrThrow(KugouDownloadColumns.EXT5)));

                downloadFile.setState(cursor.getInt(cursor
                        .getColumnIndexOrThrow(KugouDownloadColumns.STATE)));

                downloadFile.setHaveRead(cursor.getLong(cursor
                        .getColumnIndexOrThrow(KugouDownloadColumns.HAVE_READ)));
                downloadFile.setFilePath(cursor.getString(cursor
                        .getColumnIndexOrThrow(KugouDownloadColumns.FILE_PATH)));
                downloadFile.setFileSize(cursor.getLong(cursor
                        .getColumnIndexOrThrow(KugouDownloadColumns.FILE_SIZE)));
                downloadFiles.add(downloadFile);
                // Advancing after each add ends the loop: once the cursor is past the last row,
                // isAfterLast is true.
                cursor.moveToNext();
            }
            cursor.close();
        }
        return downloadFiles;
    }

    /**
     * The projection is a single count(*) expression, so the first column of the first row holds
     * the number of rows matching where. The result stays 0 when the cursor is null or has no row.
     */
    public static int getDownloadFileCount(Context context, String where, String[] whereArg) {
        int count = 0;
        String[] projection = new String[]{
                " count(*) "};
        Cursor cursor =
                CursorQueryHelper.query(context.getContentResolver(), KugouDownload.CONTENT_URI, projection, where, whereArg, KugouDownload.DEFAULT_SORT_ORDER);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        return count;
    }
}
