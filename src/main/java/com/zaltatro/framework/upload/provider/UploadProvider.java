/*
 * Keeps upload records in one SQLite table and exposes them through a content provider that
 * matches three URI patterns: the whole table, one row by id, and row_state. Insert, update and
 * delete change the table and then notify the base upload URI, with the id appended for single-row
 * URIs; insert also asks UploadServiceUtils to start the upload service. Two flags, guarded by the
 * provider's monitor, are set by inserts and by certain update values. An update on row_state
 * reads them and clears them. Queries return a read-only wrapper over the SQLite cursor,
 * registered for notifications on the requested URI.
 */
package com.zaltatro.framework.upload.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.CrossProcessCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.zaltatro.framework.component.debug.KGLog;

import java.util.ArrayList;
import java.util.List;

public final class UploadProvider extends ContentProvider {

    private static final String DB_NAME = "Uploads.db";

    private static final String DB_TABLE = "Uploads";

    /**
     * The create statement and the columns added in upgradeTo make up the full table, and a new
     * install gets both because onCreate replays every upgrade step.
     */
    private static final String CREATE_UPLOAD_TABLE = "CREATE TABLE IF NOT EXISTS Uploads (_id INTEGER PRIMARY KEY AUTOINCREMENT,composer TEXT,file_name TEXT,file_path TEXT,file_size LONG,languages TEXT,lyricist TEXT,name TEXT,singer TEXT,song_style TEXT,type TEXT,column_deleted INTEGER,status INTEGER,userid TEXT,waitstamp LONG,progress INTEGER,ext1 TEXT,ext2 TEXT,ext3 TEXT,ext4 TEXT,lyric TEXT,lyric_dynamic TEXT,auto_dynamic INTEGER,auto_notify INTEGER,postfix TEXT,arrangement TEXT,original TEXT,bzkind TEXT,fire TEXT,fire_path TEXT,ext5 TEXT);";

    private static final String DOWNLOAD_LIST_TYPE = "vnd.android.cursor.dir/upload";
    private static final String DOWNLOAD_TYPE = "vnd.android.cursor.item/upload";

    /**
     * Raising this makes onUpgrade call upgradeTo for each version above the stored one, up to
     * this value, so any new case added to upgradeTo must match the new number.
     */
    private static final int DB_VERSION = 5;
    private SQLiteOpenHelper mOpenHelper = null;

    /**
     * Set by a successful insert or by an update that sets column_deleted to 1; only a row_state
     * update clears it.
     */
    private boolean hasRowChange;
    /**
     * Set by an update carrying isUploadState true; cleared by any row_state update that finds it
     * or hasRowChange set.
     */
    private boolean hasStateChange;

    private static final int SINGLE_UPLOADS = 1;
    private static final int SINGLE_UPLOADS_ID = 2;
    private static final int ROW_STATE = 3;

    /**
     * A URI outside the three patterns registered below matches NO_MATCH, which getType rejects
     * and update and delete refuse; query does not check the match.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);

    /**
     * Change notifications always go to this base URI, or to it plus an id, whichever URI the
     * caller used.
     */
    private final static Uri BASE_URIS = UploadContants.SINGLE_UPLOAD_URI;

    static {
        sURIMatcher.addURI("com.dalvotix.client.uploads1", "single_uploads",
                SINGLE_UPLOADS);
        sURIMatcher.addURI("com.dalvotix.client.uploads1", "single_uploads/#",
                SINGLE_UPLOADS_ID);
        sURIMatcher.addURI("com.dalvotix.client.uploads1", "row_state", ROW_STATE);

    }

    /**
     * Builds a WHERE clause from pieces joined by AND, each in parentheses, keeping the bound
     * arguments in the same order as their placeholders.
     */
    private static class SqlSelection {
        public StringBuilder mWhereClause = new StringBuilder();
        public List<String> mParameters = new ArrayList<String>();

        /**
         * Example: appendClause("status<?", "200") then appendClause("_id = ?", 7L) gives
         * "(status<?) AND (_id = ?)" with parameters ["200", "7"]. The parentheses keep an OR
         * inside a caller's clause from spreading across the added AND. An empty or null clause is
         * skipped together with its parameters, and each parameter is turned into a string with
         * toString.
         */
        public <T> void appendClause(String newClause, final T... parameters) {
            if (newClause == null || newClause.length() == 0) {
                return;
            }
            if (mWhereClause.length() != 0) {
                mWhereClause.append(" AND ");
            }
            mWhereClause.append("(");
            mWhereClause.append(newClause);
            mWhereClause.append(")");
            if (parameters != null) {
                for (Object parameter : parameters) {
                    mParameters.add(parameter.toString());
                }
            }
        }

        /**
         * Returns an empty string when no clause was added; SQLiteDatabase then adds no WHERE, so
         * every row matches.
         */
        public String getSelection() {
            return mWhereClause.toString();
        }

        public String[] getParameters() {
            String[] array = new String[mParameters.size()];
            return mParameters.toArray(array);
        }
    }

    /**
     * Finds the table's entry in sqlite_master and tests whether its stored CREATE text contains
     * the column name, using a LIKE pattern that SQLite matches without regard to ASCII case. Any
     * exception gives false, and the cursor is closed on every path.
     */
    public boolean checkColumnExists(SQLiteDatabase db, String tableName,
            String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from sqlite_master where name = ? and sql like ?",
                    new String[] {
                            tableName, "%" + columnName + "%"
                    });
            result = null != cursor && cursor.moveToFirst();
        } catch (Exception e) {
            // treated as "column not found"
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return result;
    }

    private void addColumn(SQLiteDatabase db, String tableName,
            String columnName, String type) {
        // The name and type are joined straight into the statement, so they must come from
        // constants in code; rows that already exist get NULL or the column's default.
        db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN "
                + columnName + " " + type);

    }

    /**
     * This is an inner class and not a static one, so it can call the provider's checkColumnExists
     * and addColumn.
     */
    private final class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(final Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {
            db.execSQL(CREATE_UPLOAD_TABLE);
            // Replaying every upgrade from version 0 gives a new database the same columns as one
            // upgraded step by step; the column checks in upgradeTo skip the columns the create
            // statement already made.
            onUpgrade(db, 0, DB_VERSION);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldV, final int newV) {
            // The pre-increment skips the stored version itself: going from 2 to 5 runs upgradeTo
            // with 3, 4 and 5, and from 0 it runs 1 through 5, where 1 matches no case.
            while (++oldV <= newV) {
                upgradeTo(db, oldV);
            }
        }

        /**
         * With an empty override, opening a file with a higher stored version keeps its schema as
         * it is, where the default SQLiteOpenHelper behavior throws.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldV, int newV) {

        }

        /**
         * Each case adds only the columns that are missing; without the guard, ALTER TABLE would
         * fail on a duplicate column name during the replay from onCreate.
         */
        private void upgradeTo(SQLiteDatabase db, int version) {
            switch (version) {
                case 2:
                    if (!checkColumnExists(db, DB_TABLE, "gold_bean_num")) {
                        addColumn(db, DB_TABLE, "gold_bean_num", " INTEGER NOT NULL DEFAULT 0");
                    }

                    break;

                case 3:
                    if (!checkColumnExists(db, DB_TABLE, "err_message")) {
                        addColumn(db, DB_TABLE, "err_message", " TEXT ");
                    }
                    break;

                case 4:
                    if (!checkColumnExists(db, DB_TABLE, "lyric_dynamic")) {
                        addColumn(db, DB_TABLE, "lyric_dynamic", " TEXT ");
                    }
                    if (!checkColumnExists(db, DB_TABLE, "auto_dynamic")) {
                        addColumn(db, DB_TABLE, "auto_dynamic", " INTEGER ");
                    }
                    if (!checkColumnExists(db, DB_TABLE, "auto_notify")) {
                        addColumn(db, DB_TABLE, "auto_notify", " INTEGER ");
                    }
                    break;
                case 5:
                    if (!checkColumnExists(db, DB_TABLE, "original_Name")) {
                        addColumn(db, DB_TABLE, "original_Name", " TEXT ");
                    }

                    if (!checkColumnExists(db, DB_TABLE, "original_Singer")) {
                        addColumn(db, DB_TABLE, "original_Singer", " TEXT ");
                    }

                    if (!checkColumnExists(db, DB_TABLE, "original_Lyricist")) {
                        addColumn(db, DB_TABLE, "original_Lyricist", " TEXT ");
                    }

                    if (!checkColumnExists(db, DB_TABLE, "original_Composer")) {
                        addColumn(db, DB_TABLE, "original_Composer", " TEXT ");
                    }

                    if (!checkColumnExists(db, DB_TABLE, "Agree")) {
                        addColumn(db, DB_TABLE, "Agree", " INTEGER ");
                    }
                    break;
            }
        }

    }

    @Override
    public boolean onCreate() {
        // Creating the helper does not open the file; the database is created or upgraded on the
        // first getReadableDatabase or getWritableDatabase call.
        mOpenHelper = new DatabaseHelper(getContext());

        return true;
    }

    @Override
    public String getType(Uri uri) {
        int match = sURIMatcher.match(uri);
        switch (match) {
            case SINGLE_UPLOADS:
                return DOWNLOAD_LIST_TYPE;
            case SINGLE_UPLOADS_ID:
            case ROW_STATE:
                return DOWNLOAD_TYPE;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues initialValues) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int match = sURIMatcher.match(uri);
        // The service is asked to start before the row is written, and whether or not the insert
        // succeeds.
        UploadServiceUtils.start();
        long rowID = db.insert(DB_TABLE, null, initialValues);
        // SQLiteDatabase.insert returns -1 on failure; the method then returns null without
        // setting the flag or notifying.
        if (rowID == -1)
            return null;
        synchronized (this) {
            hasRowChange = true;
        }

        notifyContentChanged(uri, match);
        // The returned URI is always SINGLE_UPLOAD_URI with the new row id, whatever URI the
        // caller passed in.
        return ContentUris.withAppendedId(
                UploadContants.SINGLE_UPLOAD_URI, rowID);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        int match = sURIMatcher.match(uri);
        // For an id URI, "_id = ?" is ANDed onto the caller's selection; for any other URI, the
        // caller's selection is used alone.
        SqlSelection selections = getWhereClause(uri, selection, selectionArgs,
                match);
        Cursor ret = db.query(DB_TABLE, projection, selections.getSelection(),
                selections.getParameters(), null, null, sortOrder);
        if (ret != null) {
            // The wrapper's constructor casts to CrossProcessCursor, so the cursor SQLite returns
            // must implement it.
            ret = new ReadOnlyCursorWrapper(ret);
        }
        if (ret != null) {
            ret.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return ret;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;
        int match = sURIMatcher.match(uri);
        // ROW_STATE reports what changed: 1 = rows, 2 = state only, 0 = nothing
        switch (match) {
            // Answers without writing anything and without notifying. A row change takes
            // precedence and clears both flags. Reading and clearing happen in one synchronized
            // block, so a change flagged by another thread cannot fall between the read and the
            // clear.
            case ROW_STATE:
                synchronized (this) {
                    if (hasRowChange) {
                        hasRowChange = false;
                        hasStateChange = false;
                        return 1;
                    } else if (hasStateChange) {

                        hasStateChange = false;

                    } else {
                        return 0;
                    }
                    return 2;
                }
        }
        // isUploadState is a marker and not a table column. It is removed before the write whether
        // it is true or false, so SQLite never sees it.
        if (values.containsKey("isUploadState")) {
            if (values.getAsBoolean("isUploadState"))
                synchronized (this) {
                    hasStateChange = true;
                }
            values.remove("isUploadState");
        }
        // Only the value 1 counts as a row change; any other value, or null, leaves the flags as
        // they are.
        if (values.containsKey("column_deleted")) {
            Integer del = values.getAsInteger("column_deleted");
            if (del != null && del.intValue() == 1) {
                synchronized (this) {
                    hasRowChange = true;
                }
            }
        }
        // The flags above are already set by this point, so an unsupported URI still records a
        // change before the exception is thrown.
        switch (match) {
            case SINGLE_UPLOADS:
            case SINGLE_UPLOADS_ID:
                SqlSelection where = getWhereClause(uri, selection,
                        selectionArgs, match);
                count = db.update(DB_TABLE, values, where.getSelection(),
                        where.getParameters());
                // Observers are notified even when no row was updated.
                notifyContentChanged(uri, match);
                break;

            default:
                throw new UnsupportedOperationException("Cannot update URI: "
                        + uri);
        }

        return count;
    }

    /**
     * Example: a SINGLE_UPLOADS_ID URI ending in 12 notifies the base URI with 12 appended, while
     * every other match notifies the base URI itself.
     */
    private void notifyContentChanged(final Uri uri, int uriMatch) {
        long id = -1;
        if (uriMatch == SINGLE_UPLOADS_ID) {

            id = ContentUris.parseId(uri);
        }

        Uri uri2 = BASE_URIS;
        if (id != -1) {
            uri2 = ContentUris.withAppendedId(uri2, id);
        }
        KGLog.d("upDebug", "通知更新:" + uri2);
        getContext().getContentResolver().notifyChange(uri2, null);
    }

    private SqlSelection getWhereClause(final Uri uri, final String where,
                                        final String[] whereArgs, int uriMatch) {
        SqlSelection selection = new SqlSelection();
        // The caller's clause goes first, so its whereArgs fill the first placeholders and the
        // parsed id is bound last.
        selection.appendClause(where, whereArgs);

        if (uriMatch == SINGLE_UPLOADS_ID) {

            selection.appendClause("_id = ?",
                    ContentUris.parseId(uri));
        }
        return selection;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;
        int match = sURIMatcher.match(uri);
        switch (match) {
            case SINGLE_UPLOADS:
            case SINGLE_UPLOADS_ID:
                SqlSelection selection = getWhereClause(uri, where, whereArgs,
                        match);
                // Deletes leave the change flags untouched, and observers are notified even when
                // no row matched.
                count = db.delete(DB_TABLE, selection.getSelection(),
                        selection.getParameters());
                notifyContentChanged(uri, match);
                break;

            default:
                throw new UnsupportedOperationException("Cannot delete URI: "
                        + uri);
        }

        return count;
    }

    /**
     * Passes window filling and moves through to the wrapped cursor so it can still be sent across
     * processes, while deleteRow and commitUpdates throw SecurityException.
     */
    private class ReadOnlyCursorWrapper extends CursorWrapper implements
            CrossProcessCursor {
        private CrossProcessCursor mCursor;

        public ReadOnlyCursorWrapper(Cursor cursor) {
            super(cursor);
            mCursor = (CrossProcessCursor) cursor;
        }

        @Override
        public void fillWindow(int position, CursorWindow window) {
            mCursor.fillWindow(position, window);
        }

        @Override
        public CursorWindow getWindow() {
            return mCursor.getWindow();
        }

        @Override
        public boolean onMove(int oldPosition, int newPosition) {
            return mCursor.onMove(oldPosition, newPosition);
        }

        public boolean deleteRow() {
            throw new SecurityException("Download manager cursors are read-only");
        }

        public boolean commitUpdates() {
            throw new SecurityException("Download manager cursors are read-only");
        }

    }

}
