/*
 * Serves the download list as a ContentProvider over one SQLite table. A UriMatcher maps four
 * paths: only the plain table path supports query, insert, update and delete, while the other
 * three are handled only in bulkInsert for removing rows by key and for setting a state on many
 * rows. The DOWNLOAD path of bulkInsert adds songs, checking for an existing row per key and user,
 * and posts a summary message and a download event through EventBus. Each write notifies observers
 * on a URI with the match code appended, and rows belong to a user through ext4, where -1 matches
 * any user.
 */
package com.zaltatro.framework.download.provider.news;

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
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.myhome.UserApi;
import com.ypy.eventbus.EventBus;

import java.io.File;

public class DownloadProvider extends ContentProvider {
    public static final String AUTHORITY = Downloads.AUTHORITY;

    /* name index*/
    public static final String INDEX_NAME = "key_index";

    // 更新进度
    public static final int HAS_PROGRESS_UPDATE = 0;
    public static final int HAS_ROW_UPDATE = 1;
    public static final int HAS_STATE_UPDATE = 2;

    private static final String CREATE_DOWNLOAD_TABLE = "CREATE TABLE IF NOT EXISTS downloads_new (_id INTEGER PRIMARY KEY AUTOINCREMENT,key TEXT,filePath TEXT,fileName TEXT,fileSize INTEGER,haveRead INTEGER,mimeType TEXT,state INTEGER,classid INTEGER,details TEXT,photo TEXT,url TEXT,userName TEXT,add_date INTEGER,modified_date INTEGER,ext1 TEXT,ext2 TEXT,ext3 TEXT,ext4 TEXT,ext5 TEXT);";

    private static final String CREATE_INDEX = "create unique index IF NOT EXISTS key_index on downloads_new(key)";

    private static final String DROP_INDEX = "drop index if exists key_index";


    // data base
    private static final String DB_NAME = "downloads_new.db";
    /**
     * DatabaseHelper.onCreate applies upgradeTo for every value from 0 up to and including this
     * one, so raising it needs a matching case there.
     */
    private static final int DB_VERSION = 7;

    // table
    private static final String DOWNLOAD_TABLE_NAME = "downloads_new";

    private static final int DOWNLOAD = 1;
    private static final int UPDATE_PAUSE = 2;
    private static final int UPDATE_START = 3;
    private static final int UP_DELETE = 4;

    public static final Uri CONTENT_URI = Downloads.CONTENT_URI;

    /**
     * NO_MATCH is -1, so unmatched URIs carry -1 as their mode into the methods below.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        sURIMatcher.addURI(AUTHORITY, DOWNLOAD_TABLE_NAME, DOWNLOAD);
        sURIMatcher.addURI(AUTHORITY, DOWNLOAD_TABLE_NAME + "_up_pause", UPDATE_PAUSE);
        sURIMatcher.addURI(AUTHORITY, DOWNLOAD_TABLE_NAME + "_up_start", UPDATE_START);
        sURIMatcher.addURI(AUTHORITY, DOWNLOAD_TABLE_NAME + "_up_delete", UP_DELETE);
    }

    private SQLiteOpenHelper mOpenHelper = null;

    private class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_DOWNLOAD_TABLE);
            // Dropping key_index leaves the table without a unique constraint on key; duplicate
            // rows per key and user are avoided only by the lookups in bulkInsert.
            db.execSQL(DROP_INDEX);

            KGLog.e("DBTAG","onCreate");
            // Columns are added by checking for them, so every step is applied on each call
            for (int version = 0; version <= DB_VERSION; version++) {
                upgradeTo(db, version);
            }
        }

        /**
         * Overridden so that opening a file with a higher version than DB_VERSION only logs; the
         * default SQLiteOpenHelper implementation throws instead.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            KGLog.e("DBTAG","oldVersion：" + oldVersion + "newVersion:" + newVersion);
        }

        /**
         * Left empty because the provider calls onCreate on every start, which applies all column
         * additions.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        /**
         * Versions below 5 have no case and change nothing; each case adds a column only when
         * checkColumnExists reports it absent, so running again is harmless.
         */
        private void upgradeTo(SQLiteDatabase db, int version) {
            switch (version) {
                case 5:
                    if (!checkColumnExists(db, DOWNLOAD_TABLE_NAME, "backups")) {
                        addColumn(db, DOWNLOAD_TABLE_NAME, "backups", " INTEGER NOT NULL DEFAULT -1 ");
                    }
                    break;
                case 6:
                    if (!checkColumnExists(db, DOWNLOAD_TABLE_NAME, "error_msg")) {
                        addColumn(db, DOWNLOAD_TABLE_NAME, "error_msg", "TEXT");
                    }
                    if (!checkColumnExists(db, DOWNLOAD_TABLE_NAME, "album_ext")) {
                        addColumn(db, DOWNLOAD_TABLE_NAME, "album_ext", "TEXT");
                    }
                    break;
                case 7:
                    if (!checkColumnExists(db, DOWNLOAD_TABLE_NAME, "keyPingYing")) {
                        addColumn(db, DOWNLOAD_TABLE_NAME, "keyPingYing", "TEXT");
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onCreate() {
        mOpenHelper = new DatabaseHelper(getContext());
        // 确保建表
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        // Calling the helper's onCreate directly runs table creation, the index drop and every
        // column check on each provider start, not only when the file is first made.
        mOpenHelper.onCreate(db);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        int mode = sURIMatcher.match(uri);

        Cursor c;
        switch (mode) {
            case DOWNLOAD:
                c = db.query(DOWNLOAD_TABLE_NAME, projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;

            default:
                return null;
        }

        if (c != null) {
            // The wrapper refuses row edits from clients; setNotificationUri then lets the cursor
            // observe uri and its child URIs, which is where notifyContentChanged signals.
            c = new ReadOnlyCursorWrapper(c);
        }
        if (c != null) {
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return c;
    }

    /**
     * Appends the match code as a path id, so DOWNLOAD gives the URI followed by /1 and an
     * unmatched URI gives /-1.
     */
    private void notifyContentChanged(Uri uri, int uriMatch) {
        getContext().getContentResolver().notifyChange(ContentUris.withAppendedId(uri, uriMatch), null);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int mode = sURIMatcher.match(uri);
        long rowId;

        Uri result = null;
        switch (mode) {
            case DOWNLOAD:
                rowId = db.insert(DOWNLOAD_TABLE_NAME, null, values);
                // db.insert returns -1 on failure, and the returned URI then ends in -1.
                result = ContentUris.withAppendedId(CONTENT_URI, rowId);
                break;

            default:
                break;
        }

        // Observers are notified even when the URI did not match and nothing was written.
        notifyContentChanged(uri, mode);
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int mode = sURIMatcher.match(uri);
        int rowsAffected;

        switch (mode) {
            case DOWNLOAD:
                rowsAffected = db.delete(DOWNLOAD_TABLE_NAME, selection, selectionArgs);
                break;

            default:
                // -1 marks an unmatched URI, distinct from a matched delete that removed 0 rows.
                rowsAffected = -1;
        }

        notifyContentChanged(uri, mode);

        return rowsAffected;
    }

    @Override
    public int update(
            Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int mode = sURIMatcher.match(uri);
        int rowsAffected;

        switch (mode) {
            case DOWNLOAD:
                rowsAffected = db.update(DOWNLOAD_TABLE_NAME, values, selection,
                        selectionArgs);
                break;
            default:
                rowsAffected = -1;
        }

        notifyContentChanged(uri, mode);
        return rowsAffected;

    }

    /**
     * The constructor casts the wrapped cursor to CrossProcessCursor, so a cursor without that
     * interface throws ClassCastException; window calls are forwarded to it.
     */
    private class ReadOnlyCursorWrapper extends CursorWrapper implements
            CrossProcessCursor {
        private CrossProcessCursor mCursor;

        public ReadOnlyCursorWrapper(Cursor cursor) {
            super(cursor);
            mCursor = (CrossProcessCursor) cursor;
        }

        public boolean deleteRow() {
            throw new SecurityException("Download manager cursors are read-only");
        }

        public boolean commitUpdates() {
            throw new SecurityException("Download manager cursors are read-only");
        }

        @Override
        public void fillWindow(int pos, CursorWindow window) {
            mCursor.fillWindow(pos, window);
        }

        @Override
        public CursorWindow getWindow() {
            return mCursor.getWindow();
        }

        @Override
        public boolean onMove(int oldPosition, int newPosition) {
            return mCursor.onMove(oldPosition, newPosition);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Substring test on the stored CREATE text in sqlite_master, which SQLite rewrites on ADD
     * COLUMN so added columns are found; any exception leaves the result false.
     */
    public boolean checkColumnExists(SQLiteDatabase db, String tableName, String columnName) {
        Cursor cursor = null;
        boolean result = false;
        try {
            cursor = db.rawQuery("select * from sqlite_master where name = ? and sql like ?"
                    , new String[]{tableName, "%" + columnName + "%"});
            if (null != cursor && cursor.moveToFirst()) {
                result = true;
            }
        } catch (Exception e) {
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    private void addColumn(SQLiteDatabase db, String tableName, String columnName, String columnType) {
        // columnType is appended as given, so it may carry constraints, as backups does with NOT
        // NULL DEFAULT -1.
        String sql = "ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + columnType;
        db.execSQL(sql);
    }

    /**
     * Sets state on every row of cursor from the first; cursor must be non-null and hold key, _id,
     * fileName and ext4.
     */
    public void bulkInsert(SQLiteDatabase db, Cursor cursor, String selection, String[] selectionArgs, int state) {
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String key = cursor.getString(cursor.getColumnIndexOrThrow("key"));
            int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            if (KGLog.isDebug()) {
                KGLog.e(NetDownloadControler.TAG, state + ":Name: " + cursor.getString(cursor.getColumnIndexOrThrow("fileName")));
            }
            String userid = cursor.getString(cursor.getColumnIndexOrThrow("ext4"));

            ContentValues values = new ContentValues();
            values.put("state", state);
            // Adding _id keeps timestamps distinct and in id order within one pass: at time 1000,
            // ids 3 and 7 get 1003 and 1007.
            values.put("modified_date", System.currentTimeMillis() + id);

            // Updates every row with this key whose ext4 is this row's ext4 or -1.
            db.update(DownloadProvider.DOWNLOAD_TABLE_NAME, values, "key = ? and (ext4 = ? or ext4 = ? )",
                    new String[]{String.valueOf(key), String.valueOf(userid), String.valueOf(-1)});
            cursor.moveToNext();
        }
    }

    /**
     * Runs in one transaction: DOWNLOAD adds songs and posts a summary, UP_DELETE removes rows by
     * key, and the start and pause paths set a state on selected rows. Returns the count of
     * DOWNLOAD entries not rejected for backups, and 0 otherwise.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int numValues = 0;
        int mode = sURIMatcher.match(uri);
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            long time = System.currentTimeMillis();
            if (mode == DOWNLOAD) {
                int length = values.length;
                int e = 0;
                int i = 0;
                int ex = 0;
                int forbid = 0;
                // the last entry of the array is not processed
                for (int index = 0; index < length - 1; index++) {
                    ContentValues value = values[index];
                    // Each processed entry needs an integer backups value; a missing one fails
                    // unboxing and rolls back the whole batch.
                    int backups = value.getAsInteger("backups");
                    // -1 counts the entry as forbidden; it is not stored and not counted in the
                    // return value.
                    if (backups == -1) {
                        forbid += 1;
                        continue;
                    } else {
                        value.put("backups", 1);
                    }

                    if (value != null) {
                        numValues++;
                        String key = value.getAsString("key");
                        // Keys containing "local" are counted in ex and skipped without touching
                        // the table, yet still count toward the return value.
                        if (key.indexOf("local") >= 0) {
                            ex++;
                            continue;
                        }

                        String userid = value.getAsString("ext4");
                        String fileName = value.getAsString("fileName");
                        // Looks up an existing row for this key owned by this user or by -1.
                        Cursor mCursor = db.query(DOWNLOAD_TABLE_NAME, null,
                                "key = ? and (ext4 = ? or ext4 = ? )",
                                new String[]{String.valueOf(key), String.valueOf(userid), String.valueOf(-1)},
                                null, null, null, null);

                        if (mCursor != null && mCursor.getCount() > 0 && mCursor.moveToFirst()) {
                            String etag = mCursor.getString(mCursor.getColumnIndexOrThrow("ext3"));
                            String etag2 = value.getAsString("ext3");
                            // An existing row in state 12 counts toward i, reported as already
                            // downloaded; any other existing row counts toward e.
                            if (mCursor.getInt(mCursor.getColumnIndexOrThrow("state")) == 12) {
                                i++;
                            } else {
                                e++;
                            }

                            // Differing non-empty ext3 values replace the row: the old file is
                            // deleted and the row removed, then the new values go in with the old
                            // add_date and modified_date, keeping its place in date order.
                            if (!TextUtils.isEmpty(etag) && !TextUtils.isEmpty(etag2) && !etag2.equals(etag)) {
                                File file = new File(mCursor.getString(mCursor.getColumnIndexOrThrow("filePath")));
                                file.delete();

                                String[] args = {key, String.valueOf(userid), String.valueOf(-1)};
                                long date_add = mCursor.getLong(mCursor.getColumnIndexOrThrow("add_date"));
                                long date_modified = mCursor.getLong(mCursor.getColumnIndexOrThrow("modified_date"));

                                db.delete(DOWNLOAD_TABLE_NAME, "key = ? and (ext4 = ? or ext4 = ? )", args);

                                value.put("add_date", date_add);
                                value.put("modified_date", date_modified);

                                db.insert(DOWNLOAD_TABLE_NAME, null, value);
                                KGLog.e(NetDownloadControler.TAG, fileName + "：已经下载过，但是音质不同");
                            } else {
                                KGLog.e(NetDownloadControler.TAG, fileName + "：已经添加进入下载队列啦啦啦啦");
                            }
                        } else {
                            // With no row yet, the entry is stored with add_date set to now.
                            e++;
                            value.put("add_date", System.currentTimeMillis());
                            db.insert(DOWNLOAD_TABLE_NAME, null, value);
                            KGLog.e(NetDownloadControler.TAG, fileName + "：没有下载，插入数据库");
                        }
                        if (mCursor != null && !mCursor.isClosed()) {
                            mCursor.close();
                        }
                    }
                }

                KGLog.e(NetDownloadControler.TAG, "插入" + length + "条数据，耗时：" + (System.currentTimeMillis() - time));
                // One line per nonzero counter in the order queued, forbidden, finished, local,
                // each after the first preceded by a newline: e=2, forbid=0, i=1, ex=3 gives three
                // lines.
                StringBuffer stringBuffer = new StringBuffer();
                if (e > 0) {
                    stringBuffer.append(String.format("%s首歌已加入下载队列", e));
                }
                if (forbid > 0) {
                    if (e > 0) {
                        stringBuffer.append("\n");
                    }
                    stringBuffer.append(String.format("%s首歌禁止下载", forbid));
                }

                if (i > 0) {
                    if (forbid > 0) {
                        stringBuffer.append("\n");
                    } else if (e > 0) {
                        stringBuffer.append("\n");
                    }
                    stringBuffer.append(String.format("%s首歌已下载完成", i));
                }

                if (ex > 0) {
                    if (forbid > 0) {
                        stringBuffer.append("\n");
                    } else if (e > 0) {
                        stringBuffer.append("\n");
                    } else if (i > 0) {
                        stringBuffer.append("\n");
                    }
                    stringBuffer.append(String.format("%s首歌本地歌曲不可下载", ex));

                }

                // Both events are posted before the transaction commits, and the message is posted
                // even when empty.
                EventBus.getDefault().post(new NotifyMsgEvent(stringBuffer.toString(), 2));
                EventBus.getDefault().post(new NotifyDownEvent());
            } else if (mode == UP_DELETE) {
                // Rows match by key for the current user or -1; the entries' own ext4 is not read.
                for (ContentValues value : values) {
                    String key = value.getAsString("key");
                    db.delete(DOWNLOAD_TABLE_NAME, "key = ? and (ext4 = ? or ext4 = ? )",
                            new String[]{String.valueOf(key), String.valueOf(UserApi.getUserId()), String.valueOf(-1)});
                    if (KGLog.isDebug()) {
                        KGLog.e(NetDownloadControler.TAG, "删除文件:" + value.getAsString("key"));
                    }
                }
            } else if (mode == UPDATE_START || mode == UPDATE_PAUSE) {
                // The new state comes from the first entry only, so values must hold at least one
                // element.
                int state = values[0].getAsInteger("state");
                KGLog.e(NetDownloadControler.TAG, "-------------bulkInsert: " + state);
                Cursor cursor = null;
                // Start selects every row whose state is not 12, pause selects rows in state 1 or
                // 4, and both pass them in _id order to the helper above.
                if (mode == UPDATE_START) {
                    final String state2 = String.valueOf(12);
                    cursor = db.query(DOWNLOAD_TABLE_NAME,
                            null,
                            "state != ?", new String[]{state2},
                            null, null, BaseColumns._ID + " ASC");
                    String where = "state != ?";
                    String[] args = {state2};
                    bulkInsert(db, cursor, where, args, state);
                } else if (mode == UPDATE_PAUSE) {
                    final String state2 = String.valueOf(1);
                    final String state3 = String.valueOf(4);
                    cursor = db.query(DOWNLOAD_TABLE_NAME, null, "state = ? or state = ? ",
                            new String[]{state2, state3}, null, null, BaseColumns._ID + " ASC");
                    String where = "state = ? or state = ? ";
                    String[] args = {state2, state3};
                    bulkInsert(db, cursor, where, args, state);
                }

                if (null != cursor && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            if (mode == UPDATE_START) {
                EventBus.getDefault().post(new NotifyDownEvent());
            }

            // Without this call endTransaction rolls back, as happens when any step above throws.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // Runs after a failure too, notifying CONTENT_URI with the mode appended.
            notifyContentChanged(CONTENT_URI, mode);
        }

        return numValues;
    }
}
