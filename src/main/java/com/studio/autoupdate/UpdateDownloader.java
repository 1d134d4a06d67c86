/*
 * Keeps one shared download manager and its progress database for update packages. init creates
 * them once and release tears them down. download starts a transfer keyed by its url unless the
 * manager already has a task for that url.
 */
package com.studio.autoupdate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.studio.autoupdate.core.DownloadCallback;
import com.studio.autoupdate.core.DownloadOperator;
import com.studio.autoupdate.download.DownloadManager;

/**
 * 安装包下载入口：init 打开记录数据库并建立 DownloadManager，download 以地址为 key 下载到指定路径
 */
public class UpdateDownloader {

    /**
     * Both fields are read and written only inside this class's synchronized methods.
     */
    private static DatabaseHelper helper;
    private static DownloadManager manager;

    public static synchronized boolean isInitialized() {
        return manager != null;
    }

    /**
     * Repeated calls reuse the existing helper; the application context keeps the helper from
     * holding on to the caller's context.
     */
    public static synchronized DatabaseHelper init(Context context) {
        if (manager == null) {
            helper = new DatabaseHelper(context.getApplicationContext());
            manager = new DownloadManager(helper, false);
        }
        return helper;
    }

    /**
     * Closes the helper passed in rather than the stored one, and clears the stored reference
     * either way; isInitialized is false afterwards until init runs again.
     */
    public static synchronized void release(DatabaseHelper databaseHelper) {
        if (manager != null) {
            manager.stopAll();
            manager = null;
        }
        if (databaseHelper != null) {
            databaseHelper.close();
        }
        helper = null;
    }

    public static synchronized boolean isDownloading(String url) {
        return manager != null && manager.hasTask(url);
    }

    /**
     * @return false 时未初始化或该地址已在下载
     */
    public static synchronized boolean download(String url, String path, DownloadCallback callback) {
        // Returns false when not initialized or when the url already has a task; the check and the
        // start share one class lock, so two calls cannot interleave between them.
        if (manager == null || manager.hasTask(url)) {
            return false;
        }
        return manager.download(url, path, callback);
    }

    /**
     * 下载进度记录（表 update_download：key、url、path、downloaded、total）
     */
    public static class DatabaseHelper extends SQLiteOpenHelper implements DownloadOperator {
        private static final String TABLE = "update_download";

        DatabaseHelper(Context context) {
            // Database file auto_update.db at schema version 1.
            super(context, "auto_update.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (key TEXT PRIMARY KEY, url TEXT, path TEXT, downloaded INTEGER, total INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade drops every saved record, so all saved progress is lost.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }

        @Override
        public synchronized long queryDownloaded(String key) {
            Cursor c = getReadableDatabase().query(TABLE, new String[]{"downloaded"}, "key=?", new String[]{key}, null, null, null);
            try {
                // No row for the key gives -1, which DownloadOperator documents as meaning no
                // record.
                return c.moveToFirst() ? c.getLong(0) : -1;
            } finally {
                c.close();
            }
        }

        @Override
        public synchronized void update(String key, String url, String filePath, long downloaded, long total) {
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("url", url);
            values.put("path", filePath);
            values.put("downloaded", downloaded);
            values.put("total", total);
            // key is the primary key, so REPLACE overwrites any earlier row for the same key and
            // the table keeps one row per key.
            getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }

        @Override
        public synchronized void delete(String key) {
            getWritableDatabase().delete(TABLE, "key=?", new String[]{key});
        }
    }
}
