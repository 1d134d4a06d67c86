/*
 * Exposes one SQLite table of drafts through the Android ContentProvider interface. Each of query,
 * insert, update and delete first matches the URI against the single registered path. It then
 * passes the caller's selection, arguments, values and sort order straight to the matching
 * SQLiteDatabase call on the Drafts table. The inner helper owns the database file, creates the
 * table on first open, and then runs the same numbered migration loop that upgrades use.
 */
package com.dalvotix.client.community.drafts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class DraftsContentProvider extends ContentProvider {
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Callers hand this to the content resolver; it must stay equal to the authority and path
     * registered in the static block, or no call will match.
     */
    public static final Uri contentUri = Uri.parse("content://com.dalvotix.client.drafts/single_uploads");

    static {
        uriMatcher.addURI("com.dalvotix.client.drafts", "single_uploads", 1);
    }

    private DraftsDbHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = new DraftsDbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case 1:
                return db.query("Drafts", projection, selection, selectionArgs, null, null, sortOrder);
            default:
                throw new IllegalArgumentException("unknown uri" + uri.toString());
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case 1:
                long id = db.insert("Drafts", null, values);
                // SQLiteDatabase.insert returns the new row id, or -1 on failure, and that value
                // is appended unchanged, so a failed insert yields a URI ending in /-1 rather than
                // an exception.
                return ContentUris.withAppendedId(uri, id);
            default:
                throw new IllegalArgumentException("unknown uri" + uri.toString());
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case 1:
                return db.delete("Drafts", selection, selectionArgs);
            default:
                throw new IllegalArgumentException("unknown uri" + uri.toString());
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case 1:
                return db.update("Drafts", values, selection, selectionArgs);
            default:
                throw new IllegalArgumentException("unknown uri" + uri.toString());
        }

    }

    private class DraftsDbHelper extends SQLiteOpenHelper {

        public DraftsDbHelper(Context context) {
            // The database file is Drafts.db at schema version 1; raising this number makes
            // SQLiteOpenHelper call onUpgrade with the old and new versions on the next open.
            super(context, "Drafts.db", null, 1);
        }


        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Runs each migration after oldVersion up to and including newVersion, once and in
            // order; for example, 1 to 3 applies migration 2 then 3, and equal versions apply
            // none.
            while(++oldVersion <= newVersion) {
                applyMigration(db, oldVersion);
            }
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS Drafts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "title TEXT,"
                    + "file_path TEXT,"
                    + "file_len LONG,"
                    + "write_time LONG,"
                    + "ext1 TEXT,"
                    + "ext2 TEXT,"
                    + "ext3 TEXT,"
                    + "ext4 TEXT,"
                    + "ext5 TEXT"
                    + ");");
            // Feeds a new database through the upgrade loop from version 0: oldVersion becomes 1,
            // migration 1 runs, then 2 exceeds 1 and the loop stops.
            onUpgrade(db, 0, 1);
        }

        private void applyMigration(SQLiteDatabase db, int migrationVersion) {
        }
    }
}
