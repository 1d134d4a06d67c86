/*
 * Reads and writes upload task rows through a ContentResolver at the single-uploads URI, treating
 * them as a queue. New rows and rows marked uploading get the current time as waitstamp. Both
 * query methods return the current user's row with the smallest waitstamp among rows with status
 * below 200 that are not deleted. markDeleted drops a row from that queue by setting the deleted
 * flag and status 490.
 */
package com.dalvotix.client.videorecord.upload;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dalvotix.client.myhome.UserApi;

public class UploadVideoDao {
    private ContentResolver resolver;

    private Uri contentUri = UploadVideoUris.SINGLE_UPLOADS_URI;

    public UploadVideoDao(ContentResolver resolver) {
        this.resolver = resolver;
    }

    /**
     * The three defaults overwrite any status, waitstamp or column_deleted the caller put in
     * values. The new row id is parsed from the URI the provider returns.
     */
    public long insertUpload(ContentValues values) {
        values.put("status", 190);
        values.put("waitstamp", System.currentTimeMillis());
        values.put("column_deleted", 0);
        Uri newElementUri = resolver.insert(contentUri, values);
        return ContentUris.parseId(newElementUri);
    }

    /**
     * Because the queue sorts by ascending waitstamp, resetting it to now puts this row behind
     * every row that has waited longer. The method returns true only if a row with this id was
     * updated.
     */
    public boolean markUploading(int uploadId) {
        ContentValues values = new ContentValues();
        values.put("status", 190);
        values.put("waitstamp", System.currentTimeMillis());//将等待时间重置为当前时间
        values.put("isUploadState", true);
        String where = "_id=?";
        String[] args = {String.valueOf(uploadId)};
        return resolver.update(contentUri, values, where, args) > 0;
    }

    /**
     * A soft delete: the row stays stored but no longer matches the queue selection.
     */
    public boolean markDeleted(int uploadId) {
        ContentValues values = new ContentValues();
        values.put("status", 490);
        values.put("column_deleted", 1);
        String where = "_id=?";
        String[] args = {String.valueOf(uploadId)};
        return resolver.update(contentUri, values, where, args) > 0;
    }

    /**
     * Removes every row at this URI, for all users.
     */
    public boolean deleteAll() {
        return resolver.delete(contentUri, null, null) > 0;
    }

    public int queryNextId(Context context) {
        // "limit 1" rides on the sort clause, giving "waitstamp asc limit 1", so at most one row
        // comes back.
        String orderBy = String.format("%s asc limit %d",
                "waitstamp", 1);

        String selection = "userid=? AND status<? AND column_deleted=?";

        String[] selectionArgs = {String.valueOf(UserApi.getUserId()),
                String.valueOf(200),
                "0"
        };

        // Queries go through the passed Context's resolver rather than the one stored in this DAO.
        Cursor cursor = context.getContentResolver().query(UploadVideoUris.SINGLE_UPLOADS_URI,
                null, selection, selectionArgs, orderBy);

        // A null or empty cursor yields -1, and a non-null cursor is closed first.
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return -1;
        }

        if (cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndexOrThrow(
                    "_id"));
            cursor.close();
            return id;
        } else {
            cursor.close();
            return -1;
        }
    }

    /**
     * Uses the same selection and order as queryNextId but maps the whole row through
     * UploadVideoInfo.fromCursor. It returns null when nothing is queued.
     */
    public UploadVideoInfo queryNextUpload(Context context) {
        String orderBy = String.format("%s asc limit %d",
                "waitstamp", 1);

        String selection = "userid=? AND status<? AND column_deleted=?";

        String[] selectionArgs = {String.valueOf(UserApi.getUserId()),
                String.valueOf(200),
                "0"
        };

        Cursor cursor = context.getContentResolver().query(UploadVideoUris.SINGLE_UPLOADS_URI,
                null, selection, selectionArgs, orderBy);

        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return null;
        }
        if (cursor.moveToFirst()) {
            UploadVideoInfo task = UploadVideoInfo.fromCursor(cursor);
            cursor.close();
            return task;
        } else {
            cursor.close();
            return null;
        }
    }
}
