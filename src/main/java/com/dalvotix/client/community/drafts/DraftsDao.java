/*
 * Static helpers that reach the drafts table through the application context's content resolver
 * and DraftsContentProvider.contentUri. Saving inserts one row built from the entity's content
 * values, loading returns every row, and deleting matches rows by file path.
 */
package com.dalvotix.client.community.drafts;

import android.content.Context;
import android.database.Cursor;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.community.entity.DraftsEntity;

import java.util.ArrayList;

public class DraftsDao {
    public static void saveDraft(DraftsEntity draft) {
        MyApplication.getContext().getContentResolver().insert(DraftsContentProvider.contentUri, draft.getContentValues());
    }

    public static ArrayList<DraftsEntity> loadDrafts() {
        Context context = MyApplication.getContext();
        ArrayList<DraftsEntity> drafts = new ArrayList<>();
        // No projection and no filter, so all columns of all rows are returned; write_time DESC
        // puts the most recently written draft first.
        Cursor cursor = context.getContentResolver().query(DraftsContentProvider.contentUri, null, null, null, "write_time DESC");
        // A null cursor leaves the list empty, so callers always get a list, never null.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                drafts.add(new DraftsEntity(cursor));
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return drafts;
    }

    public static void deleteDraft(DraftsEntity draft) {
        Context context = MyApplication.getContext();
        // Every row whose file_path equals draft.path is removed, so two drafts sharing one file
        // are deleted together.
        String selection = "file_path =? ";
        String[] selectionArgs = new String[]{draft.path};
        context.getContentResolver().delete(DraftsContentProvider.contentUri, selection, selectionArgs);
    }
}
