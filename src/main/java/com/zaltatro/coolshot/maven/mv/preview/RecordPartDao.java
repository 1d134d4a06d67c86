/*
 * Reads and writes the record_part rows through the shared ResolverHelper content URI. Rows with
 * index 0 or more are recorded clips of a grid, in index order. The row with index -1 holds that
 * grid's screen source path and video type. Single-row updates and deletes are posted to the
 * PreviewRecorder worker and return at once. Inserts, queries, bulk insert and delete-all run on
 * the caller's thread.
 */
package com.zaltatro.coolshot.maven.mv.preview;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.zaltatro.coolshot.config.AppConfig;
import com.zaltatro.coolshot.file.Logger;
import com.zaltatro.coolshot.maven.draft.content.ResolverHelper;
import com.zaltatro.coolshot.maven.mv.entity.RecordFileInfo;
import com.zaltatro.coolshot.maven.mv.entity.ScreenInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>录制时的数据库操作</p>
 */
public class RecordPartDao {

    /**
     * Builds a cache name and path, then inserts a row with duration 0 that updateRecordDuration
     * fills in later. Example: prefix "mv", grid 3, index 2 and stamp 4660 give
     * "mv_id_3_path_2_4660". Returns null when the provider gives no URI or a non-positive id.
     */
    public static RecordFileInfo insertRecordPart(String prefix, int gridId, int index) {
        // Only the low 16 bits are kept, so the stamp is 0..65535 and repeats about every 65.5
        // seconds.
        long timeStamp = (System.currentTimeMillis() & 0xFFFF);
        StringBuilder str = new StringBuilder(prefix);
        str.append("_id_").append(gridId).append("_path_").append(index).append("_").append(timeStamp);
        String cacheName = str.toString();
        String newPath = AppConfig.getInstance().generatePath(cacheName);
        RecordFileInfo recordFile = new RecordFileInfo(newPath, index);

        ContentValues values = new ContentValues();
        values.put(RecordPartTable.GRID_ID, gridId);
        values.put(RecordPartTable.INDEX, index);
        values.put(RecordPartTable.DURATION, 0L);
        values.put(RecordPartTable.FILE_PATH, newPath);
        values.put(RecordPartTable.TYPE, 0);
        Uri uri = ResolverHelper.getInstance().insert(RecordPartTable.contentUri, values);
        if (uri != null && ContentUris.parseId(uri) > 0) {
            return recordFile;
        }
        return null;
    }

    /**
     * Runs later on the worker, so the change is not visible as soon as this returns; the row is
     * matched by grid and index.
     */
    public static void updateRecordDuration(final int gridId, final int index, final long duration) {
        PreviewRecorder.getInstance().runOnWorker(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put(RecordPartTable.DURATION, duration);
                String selection = String.format("%s=? AND %s=?", RecordPartTable.GRID_ID, RecordPartTable.INDEX);
                String[] selectionArgs = new String[]{gridId + "", index + ""};
                ResolverHelper.getInstance().update(RecordPartTable.contentUri, values, selection, selectionArgs);
            }
        });
    }

    /**
     * Asynchronous like updateRecordDuration; removes only the row with this grid and index.
     */
    public static void deleteRecordPart(final int gridId, final int index) {
        PreviewRecorder.getInstance().runOnWorker(new Runnable() {
            @Override
            public void run() {
                String selection = String.format("%s=? AND %s=?", RecordPartTable.GRID_ID, RecordPartTable.INDEX);
                String[] selectionArgs = new String[]{gridId + "", index + ""};
                ResolverHelper.getInstance().delete(RecordPartTable.contentUri, selection, selectionArgs);
            }
        });
    }

    public static void deleteAllRecordParts() {
        // A null selection removes every row, screen rows included, synchronously.
        ResolverHelper.getInstance().delete(RecordPartTable.contentUri, null, null);
    }

    /**
     * All parts go in one bulk insert with type 0, taking the index, duration and path from each
     * part.
     */
    public static void insertRecordParts(int gridId, ArrayList<RecordFileInfo> partList) {
        ContentValues[] allValues = new ContentValues[partList.size()];
        for (int i = 0; i < partList.size(); i++) {
            RecordFileInfo partInfo = partList.get(i);
            ContentValues values = new ContentValues();
            values.put(RecordPartTable.GRID_ID, gridId);
            values.put(RecordPartTable.INDEX, partInfo.getIndex());
            values.put(RecordPartTable.DURATION, partInfo.getDuration());
            values.put(RecordPartTable.FILE_PATH, partInfo.getPath());
            values.put(RecordPartTable.TYPE, 0);
            allValues[i] = values;
        }
        ResolverHelper.getInstance().bulkInsert(RecordPartTable.contentUri, allValues);
    }

    public static ArrayList<RecordFileInfo> queryRecordParts(int gridId) {
        ArrayList<RecordFileInfo> partList = null;
        // An index of 0 or more leaves out the grid's -1 screen row; rows come back in ascending
        // index order.
        String selection = String.format("%s=? AND %s>=?", RecordPartTable.GRID_ID, RecordPartTable.INDEX);
        String[] selectionArgs = new String[]{gridId + "", "0"};
        Cursor cursor = ResolverHelper.getInstance().queryWhere(RecordPartTable.contentUri, null, selection,
                selectionArgs, RecordPartTable.INDEX + " ASC");
        if (cursor != null) {
            partList = new ArrayList<>();
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(RecordPartTable.FILE_PATH));
                long duration = cursor.getLong(cursor.getColumnIndexOrThrow(RecordPartTable.DURATION));
                int index = cursor.getInt(cursor.getColumnIndexOrThrow(RecordPartTable.INDEX));
                RecordFileInfo recordPart = new RecordFileInfo(path, index, duration);
                // All or nothing: one clip whose file is missing makes the whole result null. The
                // cursor is still closed after the break.
                if (!recordPart.exists()) {
                    partList = null;
                    Logger.debug("wqy", "grid_id 有视频片段无法找到");
                    break;
                } else {
                    partList.add(recordPart);
                }
            }
            cursor.close();
        }
        // Null if the query gave no cursor or a file was missing; an empty list if the grid has no
        // clips.
        return partList;
    }

    /**
     * Reads the grid's -1 screen row into a map keyed by the FILE_PATH and TYPE column names.
     * Returns null when there is no such row or its non-null path points to no file. A null path
     * is kept as is.
     */
    public static Map<String, Object> queryRecordPartInfo(int gridId) {
        Map<String, Object> partInfo = null;
        String selection = String.format("%s=? AND %s=?", RecordPartTable.GRID_ID, RecordPartTable.INDEX);
        String[] selectionArgs = new String[]{gridId + "", "-1"};
        Cursor cursor = ResolverHelper.getInstance().queryWhere(RecordPartTable.contentUri, null, selection,
                selectionArgs, RecordPartTable.INDEX + " ASC");
        if (cursor != null) {
            if (cursor.moveToNext()) {
                partInfo = new HashMap<>();
                String path = cursor.getString(cursor.getColumnIndexOrThrow(RecordPartTable.FILE_PATH));
                int type = cursor.getInt(cursor.getColumnIndexOrThrow(RecordPartTable.TYPE));
                if (path != null && !new File(path).exists()) {
                    partInfo = null;
                    Logger.debug("wqy", "grid_id 有视频片段无法找到");
                } else {
                    partInfo.put(RecordPartTable.FILE_PATH, path);
                    partInfo.put(RecordPartTable.TYPE, type);
                }
            }
            cursor.close();
        }
        return partInfo;
    }

    public static void insertScreenRecord(ScreenInfo record) {
        ContentValues values = new ContentValues();
        values.put(RecordPartTable.GRID_ID, record.getId());
        // Index and duration -1 mark this as the grid's screen row rather than a clip.
        int paraOne = -1;
        values.put(RecordPartTable.INDEX, paraOne);
        values.put(RecordPartTable.DURATION, paraOne);
        values.put(RecordPartTable.FILE_PATH, record.getPlaySource());
        values.put(RecordPartTable.TYPE, record.getVideoType());
        ResolverHelper.getInstance().insert(RecordPartTable.contentUri, values);
    }

    /**
     * Asynchronous on the worker; rewrites the type and path of the grid's -1 row.
     */
    public static void updateScreenRecord(final ScreenInfo record) {
        PreviewRecorder.getInstance().runOnWorker(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put(RecordPartTable.TYPE, record.getVideoType());
                values.put(RecordPartTable.FILE_PATH, record.getPlaySource());
                String selection = String.format("%s=? AND %s=?", RecordPartTable.GRID_ID, RecordPartTable.INDEX);
                int paraOne = -1;
                String[] selectionArgs = new String[]{record.getId() + "", paraOne + ""};
                ResolverHelper.getInstance().update(RecordPartTable.contentUri, values, selection, selectionArgs);
            }
        });
    }

    public static boolean hasRecordParts() {
        // Any row counts, screen rows included. "ASC LIMIT 1" in the sort order makes the query
        // return at most one row.
        Cursor cursor = ResolverHelper.getInstance().queryWhere(RecordPartTable.contentUri, null, null,
                null, RecordPartTable.ID + " ASC LIMIT 1");
        if (cursor != null) {
            int size = cursor.getCount();
            cursor.close();
            return size > 0;
        }
        return false;
    }
}
