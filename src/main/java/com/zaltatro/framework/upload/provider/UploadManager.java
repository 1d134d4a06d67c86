/*
 * Wraps a ContentResolver around the single-upload URI to queue, re-queue, cancel and soft-delete
 * upload rows, and to read them back. Writes select rows by _id. The list queries drop
 * soft-deleted rows and restrict results to the current UserApi user. The progress helpers copy
 * status and progress from the provider into UploadInfo objects that the caller already holds.
 */
package com.zaltatro.framework.upload.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dalvotix.client.myhome.UserApi;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class UploadManager {
    private ContentResolver mResolver;
    private Uri mBaseUri = UploadContants.SINGLE_UPLOAD_URI;

    public UploadManager(ContentResolver resolver) {
        mResolver = resolver;
    }

    /**
     * Modifies the caller's ContentValues: it sets status 190, a current waitstamp and a cleared
     * delete flag before inserting. It returns the new row id parsed from the returned URI, and
     * ContentUris.parseId throws NullPointerException if the insert returns null.
     */
    public long enqueue(ContentValues values) {

        // 190: 等待上传
        values.put(UploadFiled.STATUS, 190);
        values.put(UploadFiled.WAITSTAMP, Long.valueOf(System.currentTimeMillis()));
        values.put(UploadFiled.COLUMN_DELETED, 0);
        Uri uri = mResolver.insert(mBaseUri, values);
        return ContentUris.parseId(uri);
    }

    //进行重新上传接口
    public boolean reEnqueue(int id) {

        // Only status and waitstamp are reset, so progress and error text from the earlier attempt
        // stay in the row. It returns true when at least one row matched the id.
        ContentValues values = new ContentValues();
        values.put(UploadFiled.STATUS, 190);
        values.put(UploadFiled.WAITSTAMP, Long.valueOf(System.currentTimeMillis()));
        values.put("isUploadState", true);
        return mResolver.update(mBaseUri, values, UploadFiled._ID + "=?", new String[]{String.valueOf(id)}) > 0;
    }

    public Cursor query(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mResolver.query(mBaseUri, projection, selection, selectionArgs, sortOrder);

    }

    public Cursor query(Context context, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return context.getContentResolver().query(mBaseUri, projection, selection, selectionArgs, sortOrder);
    }

    public boolean CancelUpload(int id) {
        ContentValues values = new ContentValues();
        // 490: 已取消
        values.put(UploadFiled.STATUS, 490);
        values.put("isUploadState", true);
        return mResolver.update(mBaseUri, values, UploadFiled._ID + "=?", new String[]{String.valueOf(id)}) > 0;

    }

    public boolean DeleteUpload(int id) {
        ContentValues values = new ContentValues();
        values.put(UploadFiled.STATUS, 490);
        values.put(UploadFiled.COLUMN_DELETED, 1);
        // Soft-deletes the row by setting status 490 and column_deleted 1. The UploadEvent is
        // posted even when no row matched.
        int update = mResolver.update(mBaseUri, values, UploadFiled._ID + "=?", new String[]{String.valueOf(id)});
        EventBus.getDefault().post(new UploadEvent());

        return update > 0;
    }




    public boolean hasUploadFile(String path) {
        String selection = UploadFiled.FILE_PATH + "=?";
        String[] projection = new String[]{UploadFiled._ID};
        String[] selectionArgs = new String[]{path};
        // Matches any row with this path, whether deleted, cancelled or finished. The returned
        // cursor is used without a null check.
        Cursor query = query(projection, selection, selectionArgs, null);

        boolean hasNext = query.moveToNext();
        query.close();

        return hasNext;
    }

    /**
     * 得到上传的文件信息
     */
    public ArrayList<UploadInfo> getAllUploadInfos() {

        // Keeps rows that are not deleted, have not succeeded with 200, and belong to the current
        // user. It returns null if the query yields no cursor, and an empty list if nothing
        // matches.
        String selection = UploadFiled.COLUMN_DELETED + "=? AND " + UploadFiled.STATUS + "!=? AND " + UploadFiled.USERID + "=?";
        String[] selectionArgs = new String[]{"0", "200", String.valueOf(UserApi.getUserId())};
        Cursor infoCursor = query(null, selection, selectionArgs, null);
        ArrayList<UploadInfo> list = null;
        if (infoCursor != null) {
            list = new ArrayList<UploadInfo>();
            while (infoCursor.moveToNext()) {
                list.add(UploadInfo.reader(infoCursor));
            }
            infoCursor.close();
        }

        return list;
    }


    public boolean setProgressInfo(UploadInfo uploadInfo) {
        boolean res = false;

        String[] filed = {UploadFiled.STATUS, UploadFiled.PROGRESS};
        Cursor cursor = query(filed, UploadFiled._ID + "=?", new String[]{String.valueOf(uploadInfo._id)}, null);
        // It returns true only when the row exists and is at 192. A missing row or any other
        // status leaves progress unchanged and returns false.
        if (cursor != null && cursor.moveToNext()) {
            int status = cursor.getInt(0);//UploadFiled.STATUS
            if (status == 192) {
                uploadInfo.state.progress = cursor.getInt(1);//UploadFiled.PROGRESS
                res = true;
            } else {
                res = false;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return res;
    }


    public boolean setAllUploadInfos(CopyOnWriteArrayList<UploadInfo> uploadInfos) {

        boolean res = false;
        String[] filed = {UploadFiled._ID, UploadFiled.STATUS, UploadFiled.PROGRESS};
        String selection = UploadFiled.COLUMN_DELETED + "=? AND " + UploadFiled.USERID + "=?";
        String[] selectionArgs = new String[]{"0", String.valueOf(UserApi.getUserId())};
        Cursor cursor = query(filed, selection, selectionArgs, null);
        if (cursor != null) {
            Iterator<UploadInfo> itor = uploadInfos.iterator();
            // Walks the cursor and the list in step, which assumes both are in the same _id order
            // since no sort order is passed. It stops when either runs out. For example, list ids
            // [3,5] against cursor ids [3,6] updates 3, then the mismatch at 5 returns false.
            while (cursor.moveToNext() && itor.hasNext()) {
                UploadInfo uploadInfo = itor.next();
                int id = cursor.getInt(0);
                if (uploadInfo._id != id) {
                    cursor.close();
                    return res;
                }
                uploadInfo.state.status = cursor.getInt(1);//UploadFiled.STATUS
                uploadInfo.state.progress = cursor.getInt(2);//UploadFiled.PROGRESS
            }
        }
        // Reached when no mismatch occurred, including when the query returned no cursor, so the
        // result is true.
        res = true;
        if (cursor != null) {
            cursor.close();
        }
        return res;
    }


    public int queryHasChange() {
        ContentValues values = new ContentValues();
        // An update with empty values on the row-state URI. Its meaning and the returned count
        // come entirely from the provider.
        return mResolver.update(UploadContants.ROW_STATE_URI, values, null, null);
    }


}
