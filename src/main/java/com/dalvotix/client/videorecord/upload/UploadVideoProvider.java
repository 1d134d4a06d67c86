/*
 * Serves the UploadsVideo SQLite table through a ContentProvider with three URI forms: the whole
 * table, one row by id, and a row_state URI that only has meaning for update. Queries, updates and
 * deletes build their WHERE clause with SelectionBuilder, which adds an id condition for
 * single-row URIs. Each write notifies the table URI or the row URI. Two in-memory flags record
 * whether rows or upload state changed since the last row_state poll; inserts, soft deletes and
 * state writes set them, and the poll reads and clears them.
 */
package com.dalvotix.client.videorecord.upload;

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

public final class UploadVideoProvider extends ContentProvider {

    private static final UriMatcher URI_MATCHER;

    private static final Uri CONTENT_URI = UploadVideoUris.SINGLE_UPLOADS_URI;

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        // Match codes used throughout: 1 is the table, 2 is one row by numeric id, 3 is the
        // row_state poll.
        URI_MATCHER.addURI("com.dalvotix.client.uploadsvideo", "single_uploads", 1);
        URI_MATCHER.addURI("com.dalvotix.client.uploadsvideo", "single_uploads/#", 2);
        URI_MATCHER.addURI("com.dalvotix.client.uploadsvideo", "row_state", 3);
    }

    private SQLiteOpenHelper dbHelper = null;


    /**
     * Set by inserts and by updates that mark column_deleted=1; cleared only by a row_state poll.
     */
    private boolean dataChanged;
    /**
     * Set by updates carrying isUploadState=true; cleared by any row_state poll.
     */
    private boolean stateChanged;

    /**
     * Forwards the window methods to the wrapped cursor. Because of the constructor's cast, it can
     * only wrap a cursor that already implements CrossProcessCursor, as SQLite query cursors do.
     */
    private class CrossProcessCursorWrapper extends CursorWrapper implements CrossProcessCursor {
        private CrossProcessCursor delegate;

        public CrossProcessCursorWrapper(Cursor cursor) {
            super(cursor);
            delegate = (CrossProcessCursor) cursor;
        }

        public void fillWindow(int position, CursorWindow window) {
            delegate.fillWindow(position, window);
        }

        public CursorWindow getWindow() {
            return this.delegate.getWindow();
        }

        public boolean onMove(int oldPosition, int newPosition) {
            return this.delegate.onMove(oldPosition, newPosition);
        }
    }

    private final class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            // Version 2 makes SQLiteOpenHelper call onUpgrade for databases created at version 1.
            super(context, "UploadsVideo.db", null, 2);
        }

        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS UploadsVideo (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "err_message TEXT," +
                    "column_deleted INTEGER," +
                    "status INTEGER," +
                    "userid TEXT," +
                    "waitstamp LONG," +
                    "progress INTEGER," +
                    "video_info TEXT," +
                    "mix_info TEXT," +
                    "file_path TEXT," +
                    "file_size TEXT," +
                    "cover_path TEXT," +
                    "ext1 TEXT," +
                    "ext2 TEXT," +
                    "ext3 TEXT," +
                    "ext4 TEXT," +
                    "ext5 TEXT" +
                    ");");
            // The CREATE statement lacks error_code, so running every upgrade step from 0 gives a
            // new database the same columns as an upgraded one.
            onUpgrade(db, 0, 2);
        }

        public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
            // Applies each step above the old version in turn. Example: going from 1 to 2 runs
            // only step 2, while onCreate's 0 to 2 runs steps 1 and 2, and step 1 has no case.
            for (int v = oldV + 1; v <= newV; v++) {
                upgradeToVersion(db, v);
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldV, int newV) {

        }

        private void upgradeToVersion(SQLiteDatabase db, int v) {
            switch (v) {
                case 2:
                    // The check keeps this step repeatable, since ALTER TABLE ADD COLUMN fails on
                    // a column that already exists.
                    if(!columnExists(db, "UploadsVideo", "error_code"))
                        addColumn(db, "UploadsVideo", "error_code", " INTEGER ");
                    break;
            }
        }
    }

    /**
     * Looks in sqlite_master for the table's row whose CREATE text contains the column name
     * anywhere, using LIKE with % on both sides; any row means true. A failing query is swallowed
     * and reported as false, and the cursor is closed either way.
     */
    public boolean columnExists(SQLiteDatabase db, String table, String column) {
        Cursor cursor = null;
        try {
            boolean isExist = false;
            String sql = "select * from sqlite_master where name = ? and sql like ?";
            String[] params = {table, "%" + column + "%"};
            cursor = db.rawQuery(sql, params);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    isExist = true;
                }
            }
            return isExist;
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return false;
    }

    private void addColumn(SQLiteDatabase db, String table, String column, String type) {
        String sql = "ALTER TABLE " + table + " ADD COLUMN " + column + " " + type;
        db.execSQL(sql);
    }

    @Override
    public boolean onCreate() {
        // Only builds the helper; the database is opened, and created or upgraded, on the first
        // getReadableDatabase or getWritableDatabase call.
        dbHelper = new DatabaseHelper(this.getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case 1:
                return "vnd.android.cursor.dir/upload";

            case 2:
            case 3:
                return "vnd.android.cursor.item/upload";

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int match = URI_MATCHER.match(uri);
        // Runs before the insert, so it is called even when the insert then fails.
        UploadServiceUtils2.startUploadService();
        KGLog.d("UploadService", "insert UploadVideoService");
        long rowID = db.insert("UploadsVideo", null, contentValues);
        // SQLiteDatabase.insert reports failure as -1; the caller then gets null, and no flag or
        // notification changes.
        if (rowID == -1) {
            return null;
        }

        dataChanged = true;
        notifyUriChanged(uri, match);
        // The result is always the table URI plus the new id, whatever URI was passed in.
        return ContentUris.withAppendedId(UploadVideoUris.SINGLE_UPLOADS_URI, rowID);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Cursor ret = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            int match = URI_MATCHER.match(uri);
            SelectionBuilder queryBuilder = buildSelection(uri, selection, selectionArgs, match);

            ret = db.query("UploadsVideo", projection, queryBuilder.getSelection(), queryBuilder.getSelectionArgs(),
                    null, null, sortOrder);
            if (ret != null) {
                // Wrapping keeps the CrossProcessCursor window methods reachable for clients in
                // other processes.
                ret = new CrossProcessCursorWrapper(ret);
            }
            if (ret != null) {
                // Observers of the requested URI then see the notifyChange calls that this
                // provider's writes make.
                ret.setNotificationUri(getContext().getContentResolver(), uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return ret;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        UploadServiceUtils2.startUploadService();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int match = URI_MATCHER.match(uri);
        // row_state reports what changed since the last poll: 1 rows, 2 upload state only, 0 nothing
        if (match == 3) {
            if (dataChanged) {
                dataChanged = false;
                stateChanged = false;
                // Example: an insert followed by setUploadState(true) gives 1 on the first poll,
                // then 0, because the rows result clears both flags.
                return 1;
            } else if (stateChanged) {
                stateChanged = false;
                return 2;
            } else {
                return 0;
            }
        }
        // isUploadState is not a table column; it is read, turned into the stateChanged flag when
        // true, and removed so the SQL update does not name it.
        if (values.containsKey("isUploadState")) {
            if (values.getAsBoolean("isUploadState")) {
                stateChanged = true;
            }
            values.remove("isUploadState");
        }
        // A soft delete, column_deleted=1, counts as a row change for row_state even though the
        // row stays in the table.
        Integer deletedObj = values.getAsInteger("column_deleted");
        if (deletedObj != null && deletedObj.intValue() == 1) {
            dataChanged = true;
        }
        // Only the table and single-row URIs reach the database; row_state has already returned
        // above, and any other URI throws here.
        boolean mBypassNewDownloadCheck = match != 1 && match != 2;
        if (mBypassNewDownloadCheck) {
            throw new UnsupportedOperationException("Cannot update URI: " + uri);
        }
        SelectionBuilder queryBuilder = buildSelection(uri, selection, selectionArgs, match);
        int count = db.update("UploadsVideo", values, queryBuilder.getSelection(), queryBuilder.getSelectionArgs());
        notifyUriChanged(uri, match);
        return count;
    }

    /**
     * Single-row URIs notify that row's URI, and every other match notifies the table URI.
     * Example: an update on single_uploads/7 notifies single_uploads/7, which an observer on
     * single_uploads registered with descendants still receives.
     */
    private void notifyUriChanged(Uri uri, int match) {
        long id = -1;
        if (match == 2) {
            id = ContentUris.parseId(uri);
        }
        Uri notifyUri = CONTENT_URI;
        if (id != -1) {
            notifyUri = ContentUris.withAppendedId(notifyUri, id);
        }
        KGLog.d("wqYuan", "通知更新:" + notifyUri);
        getContext().getContentResolver().notifyChange(notifyUri, null);
    }

    /**
     * The caller's selection comes first and the id condition second, so the arguments stay in
     * placeholder order. Example: selection status=? with args [198] on single_uploads/5 gives
     * (status=?) AND (_id = ?) with args [198, 5].
     */
    private SelectionBuilder buildSelection(Uri uri, String selection, String[] selectionArgs
            , int match) {
        SelectionBuilder queryBuilder = new SelectionBuilder();
        queryBuilder.appendSelection(selection, selectionArgs);
        if (match == 2) {
            queryBuilder.appendSelection("_id = ?", new Long[]{ContentUris.parseId(uri)});
        }
        return queryBuilder;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int match = URI_MATCHER.match(uri);
        switch (match) {
            case 1:
            case 2:
                SelectionBuilder queryBuilder = buildSelection(uri, selection, selectionArgs, match);
                int count = db.delete("UploadsVideo",  queryBuilder.getSelection(),  queryBuilder.getSelectionArgs());
                notifyUriChanged(uri, match);
                return count;

            default:
                throw new UnsupportedOperationException("Cannot delete URI: " + uri);
        }
    }

    /**
     * Collects parenthesised clauses joined by AND, together with their arguments as strings.
     */
    private static class SelectionBuilder {
        public StringBuilder selection;
        public List<String> selectionArgs;

        public SelectionBuilder() {
            selection = new StringBuilder();
            selectionArgs = new ArrayList();
        }

        public <T> void appendSelection(String sqlClause, T... args) {
            // An empty or null clause is dropped, and the args passed with it are not added
            // either.
            if (sqlClause == null || sqlClause.length() == 0) {
                return;
            }
            if (selection.length() != 0) {
                selection.append(" AND ");
            }
            selection.append("(");
            selection.append(sqlClause);
            selection.append(")");
            if (args != null) {
                for (T arg : args) {
                    // Each argument is stored through toString; this is how the Long id from
                    // buildSelection becomes a string argument.
                    selectionArgs.add(arg.toString());
                }
            }
        }

        public String getSelection() {
            return selection.toString();
        }

        public String[] getSelectionArgs() {
            String[] items = new String[selectionArgs.size()];
            return selectionArgs.toArray(items);
        }
    }
}
