/*
 * Serves a SQLite cache file through a ContentProvider, mapping five content URIs under one
 * authority to five tables via the integer codes 1, 3, 4, 5 and 6. Each CRUD method matches the
 * URI, opens the database from the inner CacheDbHelper and runs the same operation on the matched
 * table. Adding a table therefore means touching the URI constant, the matcher, the create SQL and
 * every switch. Schema changes live in CacheDbHelper.migrate, which the provider runs on every
 * start, and every step there can be repeated. Only the song-list URI supports bulkInsert, as an
 * upsert keyed on id and user_id.
 */
package com.dalvotix.client.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class SingCacheProvider extends ContentProvider {

    /**
     * Public URIs that callers such as DjSongListCache pass to ContentResolver. Each path must
     * match a path registered in uriMatcher, or every operation falls through to its unmatched
     * result.
     */
    public static final Uri dynamicUri = Uri
            .parse("content://com.dalvotix.client.cache.data/dynamic");
    public static final Uri songUri = Uri
            .parse("content://com.dalvotix.client.cache.data/song");
    public static final Uri djSongListUri = Uri
            .parse("content://com.dalvotix.client.cache.data/djsonglist");
    public static final Uri lyricUri = Uri
            .parse("content://com.dalvotix.client.cache.data/lyric");
    public static final Uri djDetailsUri = Uri
            .parse("content://com.dalvotix.client.cache.data/dj_details");

    /**
     * Table names used both by the create SQL below and by every switch. Changing one creates a
     * new empty table in existing files, while the old table stays behind with its rows.
     */
    public static String dynamicTabName = "dynamic_tab_name";
    public static String songTabName = "song_tab_name";
    public static String djSongListTabName = "dj_songlist_tab_name";
    public static String lyricTabName = "lyric_tab_name";
    public static String djDetailsTabName = "dj_details_tab_name";

    private static final UriMatcher uriMatcher;
    private CacheDbHelper cacheHelper;

    static {
        // URIs not registered here match NO_MATCH (-1), which no switch handles. In that case
        // delete and update return -1, insert and query return null, and bulkInsert writes
        // nothing. Code 2 is not assigned.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.dalvotix.client.cache.data", "dynamic", 1);//dynamic
        uriMatcher.addURI("com.dalvotix.client.cache.data", "song", 3);//song
        uriMatcher.addURI("com.dalvotix.client.cache.data", "djsonglist", 4);//song list
        uriMatcher.addURI("com.dalvotix.client.cache.data", "lyric", 5);//lyric
        uriMatcher.addURI("com.dalvotix.client.cache.data", "dj_details", 6);//dj details
    }

    /**
     * Every create statement uses IF NOT EXISTS because CacheDbHelper runs them again on each
     * provider start and in migrate.
     */
    private static final String dynamicCreateSql = "CREATE TABLE IF NOT EXISTS " + dynamicTabName + " (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "user TEXT," +
            "dynamic_id TEXT," +
            "create_time TEXT," +
            "commnet_size INTEGER," +
            "laud_size INTEGER," +
            "content_str TEXT," +
            "dynamictype TEXT," +
            "file_name TEXT," +
            "dynamicname TEXT," +
            "laud_state INTEGER," +
            "content TEXT," +
            "category INTEGER," +
            "liked INTEGER," +
            "jkid TEXT," +
            "type TEXT," +
            "user_id INTEGER," +
            "ext1 TEXT," +
            "ext2 TEXT," +
            "ext3 TEXT," +
            "ext4 TEXT," +
            "ext5 TEXT" +
            ");";

    private static final String djSongListCreateSql = "CREATE TABLE IF NOT EXISTS " + djSongListTabName + " (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "id TEXT," +
            "name TEXT," +
            "photo TEXT," +
            "size INTEGER," +
            "user_id INTEGER," +
            "ext1 TEXT," +
            "ext2 TEXT," +
            "ext3 TEXT," +
            "ext4 TEXT," +
            "ext5 TEXT" +
            ");";

    /**
     * Later song columns, from song_score through musicImg, are not listed here. migrate adds
     * them, including on a fresh file, since onCreate also runs every migration step.
     */
    private static final String songCreateSql = "CREATE TABLE IF NOT EXISTS " + songTabName + " (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "statue INTEGER," +
            "fileName TEXT," +
            "lrc TEXT," +
            "type TEXT," +
            "name TEXT," +
            "rq LONG," +
            "user_text TEXT," +
            "id_download INTEGER," +
            "singer TEXT," +
            "write TEXT," +
            "compose TEXT," +
            "arranger TEXT," +
            "mixdown TEXT," +
            "oriSinger TEXT," +
            "Love INTEGER," +
            "TotalScore INTEGER," +
            "creatTime TEXT," +
            "fromName TEXT," +
            "write_time LONG," +
            "totalRecord INTEGER," +
            "Afflatus TEXT," +
            "ext1 TEXT," +
            "ext2 TEXT," +
            "ext3 TEXT," +
            "ext4 TEXT," +
            "ext5 TEXT" +
            ");";
    public static final String lyricCreateSql = "CREATE TABLE IF NOT EXISTS " + lyricTabName + " (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "content TEXT," +
            "song_hash TEXT," +
            "file_path TEXT," +
            "duration LONG," +
            "delay LONG" +
            ");";
    /**
     * Same summary columns as the song-list table, plus the Gson JSON of the whole list and a
     * millisecond writeTime used for ordering.
     */
    private static final String djDetailsCreateSql = "CREATE TABLE IF NOT EXISTS " + djDetailsTabName + " (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "id TEXT," +
            "name TEXT," +
            "photo TEXT," +
            "size INTEGER," +
            "user_id INTEGER," +
            "json TEXT," +
            "writeTime LONG," +
            "ext1 TEXT," +
            "ext2 TEXT," +
            "ext3 TEXT," +
            "ext4 TEXT," +
            "ext5 TEXT" +
            ");";

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Returns the deleted-row count from SQLiteDatabase, or -1 when the URI is unmatched.
        int table = uriMatcher.match(uri);
        SQLiteDatabase db = cacheHelper.getWritableDatabase();
        int rows = -1;
        switch (table) {
            case 1:
                rows = db.delete(dynamicTabName, selection, selectionArgs);
                break;
            case 3:
                rows = db.delete(songTabName, selection, selectionArgs);
                break;
            case 4:
                rows = db.delete(djSongListTabName, selection, selectionArgs);
                break;
            case 5:
                rows = db.delete(lyricTabName, selection, selectionArgs);
                break;
            case 6:
                rows = db.delete(djDetailsTabName, selection, selectionArgs);
                break;
        }

        return rows;
    }

    @Override
    public String getType(Uri uri) {
        // Returns the table name as the type only for the dynamic and song URIs; the other three
        // URIs and unmatched ones get null.
        String type = null;
        int code = uriMatcher.match(uri);
        switch (code) {
            case 1:
                type = dynamicTabName;
                break;
            case 3:
                type = songTabName;
                break;
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = uriMatcher.match(uri);
        SQLiteDatabase db = cacheHelper.getWritableDatabase();
        Uri resultUri = null;
        switch (code) {
            case 1:
                long dynamicRowId = db.insert(dynamicTabName, null, values);
                // SQLiteDatabase.insert returns -1 on failure, so a URI with the new row id
                // appended is returned only for a positive id; otherwise the result is null.
                if (dynamicRowId > 0)
                    resultUri = ContentUris.withAppendedId(dynamicUri, dynamicRowId);
                break;
            case 3:
                long songRowId = db.insert(songTabName, null, values);
                if (songRowId > 0)
                    resultUri = ContentUris.withAppendedId(songUri, songRowId);
                break;
            case 4:
                long djSongListRowId = db.insert(djSongListTabName, null, values);
                if (djSongListRowId > 0)
                    resultUri = ContentUris.withAppendedId(djSongListUri, djSongListRowId);
                break;
            case 5:
                long lyricRowId = db.insert(lyricTabName, null, values);
                if (lyricRowId > 0)
                    resultUri = ContentUris.withAppendedId(lyricUri, lyricRowId);
                break;
            case 6:
                long djDetailsId = db.insert(djDetailsTabName, null, values);
                if (djDetailsId > 0)
                    resultUri = ContentUris.withAppendedId(djDetailsUri, djDetailsId);
                break;
        }
        return resultUri;
    }

    @Override
    public boolean onCreate() {
        // The helper opens the file right away and onCreate is called explicitly. This runs the
        // create statements and all migration steps on every provider start, not only when the
        // file is new or its version changes. On a new file getWritableDatabase has already
        // invoked onCreate once, so the steps run twice; the IF NOT EXISTS and hasColumn guards
        // make this harmless.
        cacheHelper = new CacheDbHelper(getContext());
        cacheHelper.onCreate(cacheHelper.getWritableDatabase());
        return true;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int i = 0;
        int code = uriMatcher.match(uri);
        SQLiteDatabase db = cacheHelper.getWritableDatabase();
        // All rows are written in one transaction. If any statement throws,
        // setTransactionSuccessful is never reached, and endTransaction in the finally block rolls
        // back the whole batch.
        db.beginTransaction();
        try {
            switch (code) {
                // Only the song-list URI is handled; for any other URI the transaction commits
                // with no writes.
                case 4:
                    for (i = 0; i < values.length; i++) {
                        ContentValues value = values[i];
                        // Null entries are skipped; DjSongListCache.saveSongLists leaves slots
                        // null for lists created by another user.
                        if (value == null) {
                            continue;
                        }

                        // The match keys are read from each row's own values, so rows for
                        // different users can share a batch. When no row is updated, the values
                        // are inserted, which keeps one row per id and user through this path.
                        String id = value.getAsString("id");
                        String userId = value.getAsString("user_id");
                        String selection = "id = ? and user_id =? ";
                        String[] selectionArgs = {id, userId};
                        int updateCount = db.update(djSongListTabName, value, selection, selectionArgs);
                        if (updateCount <= 0) {
                            db.insert(djSongListTabName, null, value);
                        }
                    }
                    break;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Returns 0 whatever was written, so callers cannot learn the row count from it.
        return 0;

    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        // Reads use the readable database, and a null projection, as DjSongListCache passes,
        // returns all columns. Unmatched URIs return a null cursor, which DjSongListCache checks
        // before use.
        SQLiteDatabase db = cacheHelper.getReadableDatabase();
        Cursor c = null;
        int code = uriMatcher.match(uri);
        switch (code) {
            case 1:
                c = db.query(dynamicTabName, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case 3:
                c = db.query(songTabName, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case 4:
                c = db.query(djSongListTabName, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case 5:
                c = db.query(lyricTabName, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case 6:
                c = db.query(djDetailsTabName, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            default:
                break;
        }

        return c;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        int table = uriMatcher.match(uri);
        SQLiteDatabase db = cacheHelper.getWritableDatabase();
        // Returns the updated-row count, or -1 for an unmatched URI. Callers that upsert treat any
        // value of 0 or below as no row and then insert.
        int rows = -1;
        switch (table) {
            case 1:
                rows = db.update(dynamicTabName, contentValues, selection, selectionArgs);
                break;
            case 3:
                rows = db.update(songTabName, contentValues, selection, selectionArgs);
                break;
            case 4:
                rows = db.update(djSongListTabName, contentValues, selection, selectionArgs);
                break;
            case 5:
                rows = db.update(lyricTabName, contentValues, selection, selectionArgs);
                break;
            case 6:
                rows = db.update(djDetailsTabName, contentValues, selection, selectionArgs);
                break;
        }

        return rows;
    }

    /**
     * Inner helper that owns the cache_data.db file; the provider keeps the one instance created
     * in its onCreate.
     */
    private class CacheDbHelper extends SQLiteOpenHelper {
        private static final String DB_NAME = "cache_data.db";
        /**
         * Raising this number makes SQLiteOpenHelper call onUpgrade for existing files. Any new
         * step must also be added as a case in migrate, which loops up to this value.
         */
        private static final int version = 12;

        CacheDbHelper(Context c) {
            super(c, DB_NAME, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            db.execSQL(dynamicCreateSql);
            db.execSQL(songCreateSql);
            db.execSQL(djSongListCreateSql);
            db.execSQL(lyricCreateSql);
            db.execSQL(djDetailsCreateSql);

            // Running every migration step from version 0 adds the song columns that the create
            // SQL omits, so a fresh file ends up with the same schema as an upgraded one.
            onUpgrade(db, 0, version);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            migrate(db, oldVersion, newVersion);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        private void migrate(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Loops from 0 regardless of oldVersion, so every step runs on each call and each must
            // be repeatable, which CREATE IF NOT EXISTS and the hasColumn checks provide. For
            // example, an upgrade from 8 to 12 runs cases 2 through 12 and re-checks columns that
            // already exist. Versions 0, 1 and 4 have no step.
            for (int i = 0; i <= newVersion; i++) {
                switch (i) {
                    case 2:
                        // Steps 2 and 5 only re-run the create statements for the song and
                        // song-list tables.
                        db.execSQL(songCreateSql);
                        break;
                    case 3:
                        String colum = "song_score";
                        if (!hasColumn(db, songTabName, colum)) {
                            addColumn(db, songTabName, colum, "INTEGER NOT NULL DEFAULT 0");
                        }
                        break;
                    case 5:
                        db.execSQL(djSongListCreateSql);
                        break;
                    case 6:
                        String colum6 = "support_number";
                        if (!hasColumn(db, songTabName, colum6)) {
                            addColumn(db, songTabName, colum6, "LONG NOT NULL DEFAULT 0");
                        }
                        break;
                    case 7:
                        String colum7 = "support_card";
                        if (!hasColumn(db, songTabName, colum7)) {
                            addColumn(db, songTabName, colum7, "LONG NOT NULL DEFAULT 0");
                        }
                        break;
                    case 8:
                        String colum8 = "duration";
                        // Version 8 adds four song columns, each checked on its own, so columns
                        // that already exist are skipped while the rest are still added.
                        if (!hasColumn(db, songTabName, colum8)) {
                            // Existing rows get -1 as duration, while the other numeric columns
                            // added in these steps default to 0.
                            addColumn(db, songTabName, colum8, "LONG NOT NULL DEFAULT -1");
                        }
                        String colum9 = "hash";
                        if (!hasColumn(db, songTabName, colum9)) {
                            addColumn(db, songTabName, colum9, "TEXT");
                        }

                        String colum10 = "filePath";
                        if (!hasColumn(db, songTabName, colum10)) {
                            addColumn(db, songTabName, colum10, "TEXT");
                        }

                        String colum11 = "fileSize";
                        if (!hasColumn(db, songTabName, colum11)) {
                            addColumn(db, songTabName, colum11, "LONG NOT NULL DEFAULT 0");
                        }
                        break;
                    case 9:
                        String colum111 = "dynamicWords";
                        if (!hasColumn(db, songTabName, colum111)) {
                            addColumn(db, songTabName, colum111, "TEXT");
                        }
                        break;
                    case 10:
                        String colum12 = "style";
                        if (!hasColumn(db, songTabName, colum12)) {
                            addColumn(db, songTabName, colum12, "TEXT");
                        }
                        break;
                    case 11:
                        String colum13 = "musicType";
                        if (!hasColumn(db, songTabName, colum13)) {
                            addColumn(db, songTabName, colum13, "INTEGER");
                        }
                        break;
                    case 12:
                        String colum14 = "musicImg";
                        if (!hasColumn(db, songTabName, colum14)) {
                            addColumn(db, songTabName, colum14, "TEXT");
                        }
                        break;

                }
            }

        }

        /**
         * 判断表中是否存在某列
         */
        public boolean hasColumn(SQLiteDatabase db, String tableName, String columnName) {
            Cursor c = null;
            boolean hasColumn = false;
            try {
                // Looks up the table's row in sqlite_master and tests whether its stored CREATE
                // statement contains the column name as text. ALTER TABLE ADD COLUMN also rewrites
                // that statement, so added columns are found too. A query error is swallowed and
                // counted as absent, which makes the caller try to add the column.
                c = db.rawQuery("select * from sqlite_master where name = ? and sql like ?", new String[]{tableName, "%" + columnName + "%"});
                if (c != null && c.moveToFirst()) {
                    hasColumn = true;
                }
            } catch (Exception e) {
            } finally {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }
            return hasColumn;
        }

        private void addColumn(SQLiteDatabase db, String tableName, String columnName, String type) {
            // Names and types are concatenated into the statement rather than bound, since SQLite
            // cannot bind identifiers; every caller in migrate passes string constants.
            db.execSQL("ALTER TABLE " + tableName
                    + " ADD COLUMN " + columnName + " " + type);
        }
    }
}
