/*
 * ContentProvider that backs the saved entries with one SQLite table. A UriMatcher accepts only
 * the contract URI's authority with path "local" (code 1). Query, insert, delete and update each
 * get the database from the shared helper and act on the table only for that code, returning null
 * or -1 for any other URI. The nested helper builds the table from its column constants, and
 * onCreate runs its create statement at once so the table exists before the first request.
 */
package com.dalvotix.client.arranger.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

public class ArrangerProvider extends ContentProvider implements BaseColumns {
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        // Any other URI, including the contract URI with a row id appended, gets NO_MATCH.
        uriMatcher.addURI(ArrangerContract.contentUri.getAuthority(), "local", 1);
    }
    /**
     * Created in onCreate and shared by every request; SQLiteOpenHelper caches the database it
     * opens.
     */
    private SQLiteOpenHelper dbHelper = null;

    public ArrangerProvider() {
    }



    @Override
    public boolean onCreate() {
        dbHelper = new ArrangerDbHelper(getContext());
        ArrangerDbHelper dbHelper = (ArrangerDbHelper) this.dbHelper;
        // On a fresh install getReadableDatabase has already run onCreate, so this second run
        // relies on CREATE TABLE IF NOT EXISTS to do nothing.
        dbHelper.onCreate(dbHelper.getReadableDatabase());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        // With no matching case, cursor stays null and null is returned.
        switch (uriMatcher.match(uri)) {
            case 1:
                cursor = db.query(ArrangerDbHelper.TABLE_NAME,
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
                break;
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Uri dataUri = null;
        switch (uriMatcher.match(uri)) {
            case 1:
                long rowid = db.insert(ArrangerDbHelper.TABLE_NAME, null, values);
                // The new row id is appended to the contract URI, e.g. id 7 gives .../local/7;
                // when db.insert fails it returns -1, which is appended the same way.
                dataUri = ContentUris.withAppendedId(ArrangerContract.contentUri, rowid);
                break;
        }
        return dataUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // An unmatched URI returns -1, which callers can tell apart from 0, a matched delete that
        // removed no rows.
        int res = -1;
        switch (uriMatcher.match(uri)) {
            case 1:
                res = db.delete(ArrangerDbHelper.TABLE_NAME,
                        selection,
                        selectionArgs);
                break;
        }
        return res;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        int res = -1;
        switch (uriMatcher.match(uri)) {
            case 1:
                res = db.update(ArrangerDbHelper.TABLE_NAME, values, selection, selectionArgs);
                break;
        }
        return res;
    }

    /**
     * Opens the database named by DATABASE_NAME at DATABASE_VERSION; the constants below also name
     * the table and its columns.
     */
    private static class ArrangerDbHelper extends SQLiteOpenHelper {

        public ArrangerDbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            sqLiteDatabase.execSQL(createSql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
            // On a version change the table is dropped and recreated empty, so all stored entries
            // are lost.
            String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
            sqLiteDatabase.execSQL(sql);
            onCreate(sqLiteDatabase);
        }

        /**
         * The _id column comes from BaseColumns; the other column names must match the keys
         * ArrangerDao puts and reads, such as _title and _add_time.
         */
        private String createSql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                COLUMN_NAME_SUB_COL1 + " TEXT," +
                COLUMN_NAME_SUB_COL2 + " TEXT," +
                COLUMN_NAME_SUB_COL3 + " TEXT," +
                COLUMN_NAME_SUB_COL4 + " TEXT," +
                COLUMN_NAME_SUB_COL5 + " FLOAT," +
                COLUMN_NAME_ADD_COL6 + " LONG," +
                COLUMN_NAME_EXTRACOL1 + " TEXT," +
                COLUMN_NAME_EXTRACOL2 + " TEXT," +
                COLUMN_NAME_EXTRACOL3 + " TEXT," +
                COLUMN_NAME_EXTRACOL4 + " TEXT," +
                COLUMN_NAME_EXTRACOL5 + " TEXT" +
                ");";

        static final String DATABASE_NAME = "Arranger.db";
        static final String TABLE_NAME = "localArranger";
        static final String COLUMN_NAME_SUB_COL1 = "_title";
        static final String COLUMN_NAME_SUB_COL2 = "_introduce";
        static final String COLUMN_NAME_SUB_COL3 = "_filepath";
        static final String COLUMN_NAME_SUB_COL4 = "_filetype";
        static final String COLUMN_NAME_SUB_COL5 = "_player_time";
        static final String COLUMN_NAME_ADD_COL6 = "_add_time";
        static final String COLUMN_NAME_EXTRACOL1 = "_exte1";
        static final String COLUMN_NAME_EXTRACOL2 = "_exte2";
        static final String COLUMN_NAME_EXTRACOL3 = "_exte3";
        static final String COLUMN_NAME_EXTRACOL4 = "_exte4";
        static final String COLUMN_NAME_EXTRACOL5 = "_exte5";
        /**
         * Raising this number makes the helper call onUpgrade on existing databases.
         */
        static final int DATABASE_VERSION = 1;
    }
}
