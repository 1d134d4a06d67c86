/*
 * Serves the favor_label table to content-resolver callers, opening the database through the
 * shared helper singleton. onCreate builds the URI matcher before any request, and each operation
 * matches the URI before touching the table. A table URI acts on many rows, a row URI narrows the
 * caller's selection to one _id, and any other URI throws IllegalArgumentException. Insert takes
 * only the table URI and answers with the new row's URI.
 */
package com.dalvotix.client.ufl.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Serves the favor_label table under authority com.dalvotix.client.ufl. Path "log" stands for the
 * whole table (code 0), and "log/#" stands for one row by _id (code 1).
 */
public class UFLContentProvider extends ContentProvider {
    private FavorLabelDbHelper dbHelper;
    private UriMatcher uriMatcher;

    @Override
    public boolean onCreate() {
        initUriMatcher();
        // Reuses the single helper instance, so every getInstance caller opens the same database.
        dbHelper = FavorLabelDbHelper.getInstance(getContext());
        return true;
    }

    /**
     * 添加一条数据
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int code = uriMatcher.match(uri);
        switch (code) {
            case 0:
                long id1 = db.insert("favor_label", "label" + "," + "user_id" + "," + "collection" + "," + "comment" + "," + "share" + "," + "support" + ","
                        + "download" + "," + "thumb_up" + "," + "play_whole" + ","
                        + "play_initiative" + "," + "play_cycle" + "," + "cut_song" + ","
                        + "state", values);
                // db.insert returns -1 on failure, so the answer then ends in /-1 instead of a
                // real id.
                Uri insertUri = ContentUris.withAppendedId(uri, id1);
                return insertUri;
            default:
                throw new IllegalArgumentException("unknown uri" + uri.toString());
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int code = uriMatcher.match(uri);
        int count;
        switch (code) {
            case 0:
                count = db.update("favor_label", values, selection, selectionArgs);
                break;
            case 1:
                // The id comes from the URI's last segment. A non-blank caller selection is
                // wrapped in parentheses and ANDed with it, so "state=1 or state=2" on log/5
                // becomes "(state=1 or state=2) and _id=5" and the OR cannot skip the id test.
                long id = ContentUris.parseId(uri);
                String ww = "_id=" + id;
                if (selection != null && !"".equals(selection.trim())) {
                    ww = "(" + selection + ") and " + ww;
                }
                // selectionArgs fill only the caller's placeholders, since the id is inlined as a
                // number.
                count = db.update("favor_label", values, ww, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("unknown uri" + uri.toString());
        }
        return count;
    }

    /**
     * 删除一条或多条数据
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int code = uriMatcher.match(uri);
        int count;
        switch (code) {
            case 0:
                // A null selection deletes every row of the table.
                count = db.delete("favor_label", selection, selectionArgs);
                break;
            case 1:
                long id = ContentUris.parseId(uri);
                String where = "_id=" + id;
                if (selection != null && !"".equals(selection.trim())) {
                    where = "(" + selection + ") and " + where;
                }
                count = db.delete("favor_label", where, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("unknown uri" + uri.toString());
        }
        return count;
    }


    /*
     *查询数据 若传入id.表示要查询一条数据
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int code = uriMatcher.match(uri);
        Cursor cursor;
        switch (code) {
            case 0:
                // Table queries return at most 100 rows; single-row queries have no such limit.
                cursor = db.query("favor_label", projection, selection, selectionArgs, null, null, sortOrder, "100");
                break;
            case 1:
                long id = ContentUris.parseId(uri);
                String where = "_id=" + id;
                if (selection != null && !"".equals(selection.trim())) {
                    where = "(" + selection + ") and " + where;
                }
                cursor = db.query("favor_label", projection, where, selectionArgs, null, null, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("unknown uri" + uri.toString());
        }
        return cursor;
    }

    /*
     * 获取uri的类型
     */
    @Override
    public String getType(Uri uri) {
        int code = uriMatcher.match(uri);
        switch (code) {
            case 0:
                // Directory type for the table URI, item type for a single row.
                return "vnd.android.cursor.dir/events";
            case 1:
                return "vnd.android.cursor.item/event";
            default:
                throw new IllegalArgumentException("unknown uri" + uri.toString());
        }
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // The base implementation calls insert once per ContentValues, so only the table URI is
        // accepted here as well.
        return super.bulkInsert(uri, values);
    }

    /**
     * 初始化Uri
     */
    private void initUriMatcher() {
        // NO_MATCH makes unregistered URIs match as -1, which reaches the throwing default
        // branches; "#" matches only a numeric segment.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // 为这属性赋值，authority、path类型字符串path，一个自定义的code
        uriMatcher.addURI("com.dalvotix.client.ufl", "log", 0);
        uriMatcher.addURI("com.dalvotix.client.ufl", "log/#", 1);
    }
}
