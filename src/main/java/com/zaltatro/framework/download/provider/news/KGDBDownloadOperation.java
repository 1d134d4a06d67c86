/*
 * Stores and reads download records through a content provider at Downloads.CONTENT_URI. Each
 * method turns a DownloadFile into ContentValues for a write, or maps cursor rows back into
 * DownloadFile objects, rebuilding a Song from the details JSON where present. Most single-row
 * reads and writes find a row by its key column and limit it with "ext4 equals the current user id
 * or -1"; some queries use other ext4 values or no ext4 condition at all. Writes that add or
 * complete a record announce it through notifyContentChanged. A separate flow, isBackUP then
 * backUpDB, finds rows flagged backups = 1, marks them 2 one at a time and reports progress to a
 * listener; the only static state is the selection field, and the four synchronized methods share
 * the class lock.
 */
package com.zaltatro.framework.download.provider.news;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.zaltatro.download.BackUpProgressListener;
import com.zaltatro.download.DebugLog;
import com.zaltatro.download.DownloadFile;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.ringtone.SongDownloadHelper;
import com.dalvotix.client.uploads.ui.view.PinyinUtils;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static helpers, so it is never instantiated by the code here.
 */
public class KGDBDownloadOperation {
    /**
     * Selection on the backups column that isBackUP and backUpDB bind to "1". insertDownloadFile
     * and backUpDB both write 2 into that column, so a row stops matching once either has handled
     * it.
     */
    public static String selection = "backups = ? ";

    // 添加
    public static long insertDownloadFile(final Context context, final DownloadFile downloadFile) {
        // Upserts a record. It first tries an update by key within the current user scope, and
        // inserts only when no row changed. The result means different things on each path: the
        // updated row count, the new row id from ContentUris.parseId, or the non-positive update
        // count if insert gives back a null uri. Example: an existing row returns 1, while a fresh
        // insert assigned id 37 returns 37. This method takes no lock, so it can interleave with
        // the synchronized update methods.
        ContentValues values = new ContentValues();

        values.put("filePath", downloadFile.getFilePath());
        values.put("fileName", downloadFile.getFileName());
        values.put("fileSize", downloadFile.getFileSize());
        values.put("mimeType", downloadFile.getMimeType());
        values.put("haveRead", downloadFile.getBytesRead());
        values.put("state", downloadFile.getState());
        values.put("key", downloadFile.getKey());
        values.put("classid", downloadFile.getClassId());
        values.put("photo", downloadFile.getPhoto());
        values.put("url", downloadFile.getUrl());
        values.put("userName", downloadFile.getUserName());
        // New and rewritten rows always get backups = 2, which keeps them out of the backups = 1
        // selection that the backup flow scans.
        values.put("backups", 2);
        // The search column is the pinyin of fileName directly followed by userName, with no
        // separator. updateDownloadFile and backUpDB rebuild it the same way, so all three must
        // stay in step.
        values.put("keyPingYing", PinyinUtils.toPinyin(downloadFile.getFileName() + downloadFile.getUserName()));
        // Details are written only when a Song is attached. If songToJson throws, the details key
        // is simply left out, so the update path keeps whatever JSON the column already held.
        if (downloadFile != null && downloadFile.getSong() != null) {
            try {
                values.put("details", SongDownloadHelper.songToJson(downloadFile.getSong()));
            } catch (Exception e) {

            }
        }
        values.put("ext1", downloadFile.getExt1());
        values.put("ext2", downloadFile.getExt2());
        values.put("ext3", downloadFile.getExt3());
        values.put("ext4", downloadFile.getExt4());
        values.put("ext5", downloadFile.getExt5());
        values.put("error_msg", downloadFile.getErrorMsg());
        values.put("album_ext", downloadFile.getAlbumExt());

        // The key, the current user id and -1 fill the three placeholders of "key = ? and (ext4 =
        // ? or ext4 = ?)". The same pattern scopes most single-row methods below.
        String key = downloadFile.getKey();

        String[] args = new String[3];
        args[0] = key;
        args[1] = String.valueOf(UserApi.getUserId());
        args[2] = String.valueOf(-1);
        long num = context.getContentResolver().update(Downloads.CONTENT_URI, values, "key = ? and (ext4 = ? or ext4 = ? )", args);
        DebugLog.d("prepare", num + ":update：" + num);
        // A result of zero means no row with this key exists for the current user or for ext4 =
        // -1, so the record is inserted instead.
        if (num <= 0) {
            // 按key更新不到记录时插入新记录
            values.put("modified_date", System.currentTimeMillis());
            values.put("add_date", System.currentTimeMillis());

            // modified_date and add_date are set only on this insert path; the update path leaves
            // both untouched. Listeners are told with state 1 only when the provider returns a
            // uri, so a failed insert sends nothing.
            Uri uri = context.getContentResolver().insert(Downloads.CONTENT_URI, values);
            DebugLog.d("prepare", num + ":insert：" + (uri != null ? ContentUris.parseId(uri) : null));
            if (uri != null) {
                notifyContentChanged(context, downloadFile.getKey(), 1);
                return ContentUris.parseId(uri);
            }
        } else {
            // The update path notifies with state 1 as well, so listeners hear about re-added
            // records as well as brand-new ones.
            notifyContentChanged(context, downloadFile.getKey(), 1);
        }
        // Reached with the positive updated count, or after a null insert uri with the original
        // non-positive count.
        return num;
    }

    /**
     * Sends two broadcasts, always in this order. The first carries the record key and the given
     * state as extras. The second is a bare action with no extras. Within this class it is called
     * with state 1 from insertDownloadFile and state 12 from updateDownloadFile.
     */
    public static void notifyContentChanged(Context context, String key, int state) {
        Intent intent = new Intent("com.dalvotix.client.download.success.action");
        intent.putExtra("key", key);
        intent.putExtra("state", state);
        context.sendBroadcast(intent);

        Intent startDown = new Intent("com.client.down.start");
        context.sendBroadcast(startDown);
    }

    /**
     * Read-modify-write. It loads the scoped row by key, sets state 5 and writes the whole object
     * back through updateDownloadFile. Because the method is static synchronized, both steps run
     * under the class lock, and the nested call re-enters that same lock. A missing row returns
     * false without writing.
     */
    public synchronized static boolean updatePendingFile(Context context, String song_key) {
        DownloadFile downloadFile = queryDownloadFile(context, song_key);
        if (downloadFile != null) {
            downloadFile.setState(5);
            return updateDownloadFile(context, downloadFile);
        } else {
            return false;
        }
    }

    /**
     * Writes only error_msg and state to the scoped row with this key, leaving modified_date and
     * every other column as they were. No broadcast is sent, even for status 12. Returns true when
     * at least one row changed.
     */
    public synchronized static boolean updateDownloadFileErrorMsg(final Context context, String song_key, String errorMsg, int status) {
        ContentValues values = new ContentValues();
        values.put("error_msg", errorMsg);
        values.put("state", status);

        String key = song_key;
        String[] args = new String[3];
        args[0] = key;
        args[1] = String.valueOf(UserApi.getUserId());
        args[2] = String.valueOf(-1);
        int num = context.getContentResolver().update(Downloads.CONTENT_URI, values, "key = ? and (ext4 = ? or ext4 = ? )", args);

        return num > 0 ? true : false;
    }

    /**
     * Writes only album_ext to the scoped row with this key. Returns true when at least one row
     * changed; otherwise nothing is stored.
     */
    public synchronized static boolean updateDownloadFileAlbumExt(final Context context, String song_key, String albumExt) {

        ContentValues values = new ContentValues();
        values.put("album_ext", albumExt);
        String key = song_key;
        String[] args = new String[3];
        args[0] = key;
        args[1] = String.valueOf(UserApi.getUserId());
        args[2] = String.valueOf(-1);
        int num = context.getContentResolver().update(Downloads.CONTENT_URI, values, "key = ? and (ext4 = ? or ext4 = ? )", args);

        return num > 0 ? true : false;

    }

    // 更新
    public synchronized static boolean updateDownloadFile(final Context context, final DownloadFile downloadFile) {
        // Rewrites nearly every column of the scoped row from downloadFile and always stamps
        // modified_date. The key is only used to find the row, and backups is not touched. Returns
        // true when at least one row matched.
        ContentValues values = new ContentValues();

        values.put("filePath", downloadFile.getFilePath());
        values.put("fileName", downloadFile.getFileName());
        values.put("fileSize", downloadFile.getFileSize());
        values.put("mimeType", downloadFile.getMimeType());
        values.put("haveRead", downloadFile.getBytesRead());
        values.put("state", downloadFile.getState());
        values.put("classid", downloadFile.getClassId());
        values.put("photo", downloadFile.getPhoto());
        values.put("url", downloadFile.getUrl());
        values.put("userName", downloadFile.getUserName());
        values.put("modified_date", System.currentTimeMillis());
        values.put("keyPingYing", PinyinUtils.toPinyin(downloadFile.getFileName() + downloadFile.getUserName()));
        // Example: a state of 12 resets add_date to now here and, after the update, calls
        // notifyContentChanged with 12. Any other state leaves add_date alone and broadcasts
        // nothing.
        if (downloadFile.getState() == 12) {
            values.put("add_date", System.currentTimeMillis());
        }
        // As on the insert path, an absent or unserializable Song leaves details out, so the
        // stored JSON is kept.
        if (downloadFile != null && downloadFile.getSong() != null) {
            try {
                values.put("details", SongDownloadHelper.songToJson(downloadFile.getSong()));
            } catch (Exception e) {

            }
        }
        values.put("ext1", downloadFile.getExt1());
        values.put("ext2", downloadFile.getExt2());
        values.put("ext3", downloadFile.getExt3());
        values.put("ext4", downloadFile.getExt4());
        values.put("ext5", downloadFile.getExt5());
        values.put("error_msg", downloadFile.getErrorMsg());
        values.put("album_ext", downloadFile.getAlbumExt());

        int num;
        String key = downloadFile.getKey();
        String[] args = new String[3];
        args[0] = key;
        args[1] = String.valueOf(UserApi.getUserId());
        args[2] = String.valueOf(-1);
        num = context.getContentResolver().update(Downloads.CONTENT_URI, values, "key = ? and (ext4 = ? or ext4 = ? )", args);

        // Only the state is checked here, so the broadcast goes out even when the update matched
        // no row.
        if (downloadFile.getState() == 12) {
            notifyContentChanged(context, downloadFile.getKey(), downloadFile.getState());
        }
        return num > 0 ? true : false;
    }

    // 删除
    public static boolean deleteDownloadFile(final Context context, final long key) {
        // The long key becomes its decimal text, so 42 is matched as "42" against the key column
        // under the user scope. Returns true when at least one row was removed.
        String[] args = new String[3];
        args[0] = String.valueOf(key);
        args[1] = String.valueOf(UserApi.getUserId());
        args[2] = String.valueOf(-1);
        int num = context.getContentResolver().delete(Downloads.CONTENT_URI, "key = ?  and (ext4 = ? or ext4 = ? )", args);
        return num > 0;
    }

    // 查找
    public static DownloadFile queryFilePend(Context context) {
        // Returns the earliest-modified waiting record: rows in state 4 for the current user or
        // -1, sorted by modified_date ascending, with only the first row mapped. Returns null when
        // the provider gives no cursor or nothing matches.
        DownloadFile downloadFile = null;
        String key = String.valueOf(4);
        String[] args = new String[3];
        args[0] = key;
        args[1] = String.valueOf(UserApi.getUserId());
        args[2] = String.valueOf(-1);
        Cursor cursor = context.getContentResolver().query(Downloads.CONTENT_URI, null,
                "state = ? and (ext4 = ? or ext4 = ? )", args, "modified_date asc ");

        if (cursor != null) {
            // The log shows the total number of matches even though only one row is turned into an
            // object.
            KGLog.e(NetDownloadControler.TAG, "有：" + cursor.getCount() + ":条等待的数据");
            if (cursor.moveToFirst()) {
                downloadFile = new DownloadFile();

                downloadFile.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                downloadFile.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow("filePath")));
                downloadFile.setFileName(cursor.getString(cursor.getColumnIndexOrThrow("fileName")));
                downloadFile.setFileSize(cursor.getLong(cursor.getColumnIndexOrThrow("fileSize")));
                downloadFile.setBytesRead(cursor.getLong(cursor.getColumnIndexOrThrow("haveRead")));
                downloadFile.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow("mimeType")));
                downloadFile.setState(cursor.getInt(cursor.getColumnIndexOrThrow("state")));
                downloadFile.setKey(cursor.getString(cursor.getColumnIndexOrThrow("key")));
                downloadFile.setClassId(cursor.getInt(cursor.getColumnIndexOrThrow("classid")));
                downloadFile.setPhoto(cursor.getString(cursor.getColumnIndexOrThrow("photo")));
                downloadFile.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
                downloadFile.setUserName(cursor.getString(cursor.getColumnIndexOrThrow("userName")));
                String extra1 = cursor.getString(cursor.getColumnIndexOrThrow("ext1"));
                String extra2 = cursor.getString(cursor.getColumnIndexOrThrow("ext2"));
                String extra3 = cursor.getString(cursor.getColumnIndexOrThrow("ext3"));
                String extra4 = cursor.getString(cursor.getColumnIndexOrThrow("ext4"));
                String extra5 = cursor.getString(cursor.getColumnIndexOrThrow("ext5"));
                KGLog.e("xxxxxx", "ext5:" + extra5);
                String errorMsg = cursor.getString(cursor.getColumnIndexOrThrow("error_msg"));
                String albumExt = cursor.getString(cursor.getColumnIndexOrThrow("album_ext"));

                downloadFile.setAlbumExt(albumExt);

                downloadFile.setErrorMsg(errorMsg);
                // The Song is rebuilt from the details JSON and then overlaid with ext2 as format,
                // the url column as download url, ext3 as quality and ext4 as download user id.
                // Both parseInt calls share one try, so a null or non-numeric ext3 (for example
                // "x") skips the user id as well. Any exception from songFromJson skips setSong,
                // but the remaining fields below are still filled.
                try {
                    Song song = SongDownloadHelper.songFromJson(cursor.getString(cursor.getColumnIndexOrThrow("details")));
                    if (song != null) {
                        song.setFormat(extra2);
                        song.setDownloadUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
                        try {
                            song.setQuality(Integer.parseInt(extra3));
                            song.setDownloadUserID(Integer.parseInt(extra4));
                        } catch (NumberFormatException e) {

                        }
                    }
                    downloadFile.setSong(song);
                } catch (Exception e) {

                }
                downloadFile.setExt1(extra1);
                downloadFile.setExt2(extra2);
                downloadFile.setExt3(extra3);
                downloadFile.setExt4(extra4);
                downloadFile.setExt5(extra5);

            }
            // Closing here covers both the found and the not-found case before the result is
            // returned.
            cursor.close();
        }

        return downloadFile;
    }

    public static boolean deleteDownloadFile(final Context context, final String key) {
        // A null key or null context returns false before any user lookup or provider call.
        if (key == null) {
            return false;
        }
        if (context == null) {
            return false;
        }
        int num = 0;
        String[] args = new String[3];
        args[0] = String.valueOf(key);
        args[1] = String.valueOf(UserApi.getUserId());
        args[2] = String.valueOf(-1);
        // Same scoped delete as the long overload, but the key text is used as given. Returns true
        // when at least one row was removed.
        num = context.getContentResolver().delete(Downloads.CONTENT_URI, "key = ? and (ext4 = ? or ext4 = ? )", args);

        return num > 0 ? true : false;
    }

    /**
     * Returns true when the current user, or ext4 = -1, has any row in state 1 or 4. Only the
     * count is inspected; no row is read.
     */
    public static boolean isDownloadTasks(Context context) {

        int status = 1;

        int status4 = 4;

        Cursor cursor = null;
        String key = String.valueOf(status);
        String key2 = String.valueOf(status4);
        String key_ = String.valueOf(UserApi.getUserId());
        String[] args = new String[4];
        args[0] = key;
        args[1] = key2;
        args[2] = key_;
        args[3] = String.valueOf(-1);
        cursor = context.getContentResolver().query(Downloads.CONTENT_URI, null,
                "(state = ? or state = ? ) and (ext4 = ? or ext4 = ? )", args, null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
        }

        // Reached when there is a cursor with no rows, so it is closed before returning false.
        if (cursor != null) {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * A null selection and null arguments delete every row at CONTENT_URI, for all ext4 values.
     * The deleted count is discarded.
     */
    public static void deleteDownloadFile(final Context context) {
        context.getContentResolver().delete(Downloads.CONTENT_URI, null, null);
    }

    /**
     * Returns the first scoped row with this key as a DownloadFile. It returns null for a null
     * context, a null cursor or no match. The argument array is built before the context check, so
     * UserApi.getUserId runs even on the null return.
     */
    public static DownloadFile queryDownloadFile(final Context context, String song_key) {
        DownloadFile downloadFile = null;

        String key = song_key;
        String[] args = new String[3];
        args[0] = key;
        args[1] = String.valueOf(UserApi.getUserId());
        args[2] = String.valueOf(-1);
        if (context == null) {
            return null;
        }
        Cursor cursor = context.getContentResolver().query(Downloads.CONTENT_URI, null, "key = ? and (ext4 = ? or ext4 = ? )",
                args, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                downloadFile = new DownloadFile();

                downloadFile.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                downloadFile.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow("filePath")));
                downloadFile.setFileName(cursor.getString(cursor.getColumnIndexOrThrow("fileName")));
                downloadFile.setFileSize(cursor.getLong(cursor.getColumnIndexOrThrow("fileSize")));
                downloadFile.setBytesRead(cursor.getLong(cursor.getColumnIndexOrThrow("haveRead")));
                downloadFile.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow("mimeType")));
                downloadFile.setState(cursor.getInt(cursor.getColumnIndexOrThrow("state")));
                downloadFile.setKey(cursor.getString(cursor.getColumnIndexOrThrow("key")));
                downloadFile.setClassId(cursor.getInt(cursor.getColumnIndexOrThrow("classid")));
                downloadFile.setPhoto(cursor.getString(cursor.getColumnIndexOrThrow("photo")));
                downloadFile.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
                downloadFile.setUserName(cursor.getString(cursor.getColumnIndexOrThrow("userName")));
                String extra1 = cursor.getString(cursor.getColumnIndexOrThrow("ext1"));
                String extra2 = cursor.getString(cursor.getColumnIndexOrThrow("ext2"));
                String extra3 = cursor.getString(cursor.getColumnIndexOrThrow("ext3"));
                String extra4 = cursor.getString(cursor.getColumnIndexOrThrow("ext4"));
                String extra5 = cursor.getString(cursor.getColumnIndexOrThrow("ext5"));
                KGLog.e("xxxxxx", "ext5:" + extra5);
                String errorMsg = cursor.getString(cursor.getColumnIndexOrThrow("error_msg"));
                String albumExt = cursor.getString(cursor.getColumnIndexOrThrow("album_ext"));

                downloadFile.setAlbumExt(albumExt);

                downloadFile.setErrorMsg(errorMsg);
                // Same Song overlay as queryFilePend: a failed parse of ext3 also leaves the
                // download user id unset, and a JSON failure skips setSong only.
                try {
                    Song song = SongDownloadHelper.songFromJson(cursor.getString(cursor.getColumnIndexOrThrow("details")));
                    if (song != null) {
                        song.setFormat(extra2);
                        song.setDownloadUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
                        try {
                            song.setQuality(Integer.parseInt(extra3));
                            song.setDownloadUserID(Integer.parseInt(extra4));
                        } catch (NumberFormatException e) {

                        }
                    }
                    downloadFile.setSong(song);
                } catch (Exception e) {

                }
                downloadFile.setExt1(extra1);
                downloadFile.setExt2(extra2);
                downloadFile.setExt3(extra3);
                downloadFile.setExt4(extra4);
                downloadFile.setExt5(extra5);

            }
            cursor.close();
        }

        return downloadFile;
    }

    /**
     * 查找数据库中歌曲是否下载成功（state == 12）
     */
    public static int queryDownloadState(final Context context, String song_key) {
        // Returns -10 when the application reports no login, checked before anything else,
        // including context. It returns 12 when a scoped row with this key is in state 12. It
        // returns -1 for a null context, no match or any exception; for example, a logged-in user
        // whose row is in state 4 gets -1. The projection is limited to three columns because only
        // the count is used.
        boolean isLogin = MyApplication.getMyApplication().isLogin;
        if (!isLogin) {
            return -10;
        }
        int state = -1;
        String key = song_key;
        String[] args = new String[4];
        args[0] = key;
        args[1] = String.valueOf(UserApi.getUserId());
        args[2] = String.valueOf(-1);
        args[3] = String.valueOf(12);
        String[] projections = new String[]{"state", "key", "ext4"};

        if (context == null) {
            return -1;
        }
        Cursor cursor;
        try {
            cursor = context.getContentResolver().query(Downloads.CONTENT_URI, projections,
                    "key = ? and (ext4 = ? or ext4 = ? ) and state = ? ", args, null);
            if (cursor != null) {
                // Any positive count produces 12; the row values themselves are never read.
                if (cursor.getCount() > 0) {
                    state = 12;
                }
            }
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return state;
    }

    /**
     * Matches on key and the given state only, with no ext4 condition, so a row belonging to any
     * user can be returned. The first match is mapped, or null when there is none. Context is not
     * checked for null here.
     */
    public static DownloadFile queryDownloadFileToPlay(final Context context, String song_key, int state) {
        DownloadFile downloadFile = null;

        String key = song_key;

        String[] args = new String[2];
        args[0] = String.valueOf(key);
        args[1] = String.valueOf(state);

        Cursor cursor = context.getContentResolver().query(Downloads.CONTENT_URI, null, "key = ? and state = ? ", args, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                downloadFile = new DownloadFile();

                downloadFile.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                downloadFile.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow("filePath")));
                downloadFile.setFileName(cursor.getString(cursor.getColumnIndexOrThrow("fileName")));
                downloadFile.setFileSize(cursor.getLong(cursor.getColumnIndexOrThrow("fileSize")));
                downloadFile.setBytesRead(cursor.getLong(cursor.getColumnIndexOrThrow("haveRead")));
                downloadFile.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow("mimeType")));
                downloadFile.setState(cursor.getInt(cursor.getColumnIndexOrThrow("state")));
                downloadFile.setKey(cursor.getString(cursor.getColumnIndexOrThrow("key")));
                downloadFile.setClassId(cursor.getInt(cursor.getColumnIndexOrThrow("classid")));
                downloadFile.setPhoto(cursor.getString(cursor.getColumnIndexOrThrow("photo")));
                downloadFile.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
                downloadFile.setUserName(cursor.getString(cursor.getColumnIndexOrThrow("userName")));
                String extra1 = cursor.getString(cursor.getColumnIndexOrThrow("ext1"));
                String extra2 = cursor.getString(cursor.getColumnIndexOrThrow("ext2"));
                String extra3 = cursor.getString(cursor.getColumnIndexOrThrow("ext3"));
                String extra4 = cursor.getString(cursor.getColumnIndexOrThrow("ext4"));
                String extra5 = cursor.getString(cursor.getColumnIndexOrThrow("ext5"));
                KGLog.e("xxxxxx", "ext5:" + extra5);
                String errorMsg = cursor.getString(cursor.getColumnIndexOrThrow("error_msg"));
                String albumExt = cursor.getString(cursor.getColumnIndexOrThrow("album_ext"));

                downloadFile.setAlbumExt(albumExt);

                downloadFile.setErrorMsg(errorMsg);
                // Same Song overlay as the other single-row queries, including the shared try
                // around the two parseInt calls.
                try {
                    Song song = SongDownloadHelper.songFromJson(cursor.getString(cursor.getColumnIndexOrThrow("details")));
                    if (song != null) {
                        song.setFormat(extra2);
                        song.setDownloadUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
                        try {
                            song.setQuality(Integer.parseInt(extra3));
                            song.setDownloadUserID(Integer.parseInt(extra4));
                        } catch (NumberFormatException e) {

                        }
                    }
                    downloadFile.setSong(song);
                } catch (Exception e) {

                }
                downloadFile.setExt1(extra1);
                downloadFile.setExt2(extra2);
                downloadFile.setExt3(extra3);
                downloadFile.setExt4(extra4);
                downloadFile.setExt5(extra5);

            }
            cursor.close();
        }

        return downloadFile;
    }

    /**
     * Matches rows whose key equals song_key and whose ext4 equals the given int or -1. The int
     * fills the first ext4 placeholder, and no state condition is applied. The first match is
     * mapped, otherwise null is returned.
     */
    public static DownloadFile queryRestartDownloadFile(final Context context, String song_key, int state) {
        DownloadFile downloadFile = null;

        String key = song_key;

        String[] args = new String[3];
        args[0] = String.valueOf(key);
        args[1] = String.valueOf(state);
        args[2] = String.valueOf(-1);

        Cursor cursor = context.getContentResolver().query(Downloads.CONTENT_URI, null, "key = ? and (ext4 = ? or ext4 = ? )",
                args, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                downloadFile = new DownloadFile();

                downloadFile.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                downloadFile.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow("filePath")));
                downloadFile.setFileName(cursor.getString(cursor.getColumnIndexOrThrow("fileName")));
                downloadFile.setFileSize(cursor.getLong(cursor.getColumnIndexOrThrow("fileSize")));
                downloadFile.setBytesRead(cursor.getLong(cursor.getColumnIndexOrThrow("haveRead")));
                downloadFile.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow("mimeType")));
                downloadFile.setState(cursor.getInt(cursor.getColumnIndexOrThrow("state")));
                downloadFile.setKey(cursor.getString(cursor.getColumnIndexOrThrow("key")));
                downloadFile.setClassId(cursor.getInt(cursor.getColumnIndexOrThrow("classid")));
                downloadFile.setPhoto(cursor.getString(cursor.getColumnIndexOrThrow("photo")));
                downloadFile.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
                downloadFile.setUserName(cursor.getString(cursor.getColumnIndexOrThrow("userName")));
                String extra1 = cursor.getString(cursor.getColumnIndexOrThrow("ext1"));
                String extra2 = cursor.getString(cursor.getColumnIndexOrThrow("ext2"));
                String extra3 = cursor.getString(cursor.getColumnIndexOrThrow("ext3"));
                String extra4 = cursor.getString(cursor.getColumnIndexOrThrow("ext4"));
                String extra5 = cursor.getString(cursor.getColumnIndexOrThrow("ext5"));
                String errorMsg = cursor.getString(cursor.getColumnIndexOrThrow("error_msg"));
                String albumExt = cursor.getString(cursor.getColumnIndexOrThrow("album_ext"));

                downloadFile.setAlbumExt(albumExt);

                downloadFile.setErrorMsg(errorMsg);
                KGLog.e("xxxxxx", "ext5:" + extra5);
                // Same Song overlay as the other single-row queries; the ext5 log line sits just
                // above it here rather than before the error and album columns.
                try {
                    Song song = SongDownloadHelper.songFromJson(cursor.getString(cursor.getColumnIndexOrThrow("details")));
                    if (song != null) {
                        song.setFormat(extra2);
                        song.setDownloadUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
                        try {
                            song.setQuality(Integer.parseInt(extra3));
                            song.setDownloadUserID(Integer.parseInt(extra4));
                        } catch (NumberFormatException e) {

                        }
                    }
                    downloadFile.setSong(song);
                } catch (Exception e) {

                }
                downloadFile.setExt1(extra1);
                downloadFile.setExt2(extra2);
                downloadFile.setExt3(extra3);
                downloadFile.setExt4(extra4);
                downloadFile.setExt5(extra5);

            }
            cursor.close();
        }

        return downloadFile;
    }

    /**
     * Matches key, the given state, and ext4 equal to count or -1. The current user id is not
     * consulted, so count takes its place in the ext4 scope. The first match is mapped, otherwise
     * null is returned.
     */
    public static DownloadFile queryDownloadFile(final Context context, String song_key, int state, int count) {
        DownloadFile downloadFile = null;

        String key = song_key;

        String[] args = new String[4];
        args[0] = String.valueOf(key);
        args[1] = String.valueOf(state);
        args[2] = String.valueOf(count);
        args[3] = String.valueOf(-1);

        Cursor cursor = context.getContentResolver().query(Downloads.CONTENT_URI, null,
                "key = ? and state = ? and (ext4 = ? or ext4 = ? )", args, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                downloadFile = new DownloadFile();

                downloadFile.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                downloadFile.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow("filePath")));
                downloadFile.setFileName(cursor.getString(cursor.getColumnIndexOrThrow("fileName")));
                downloadFile.setFileSize(cursor.getLong(cursor.getColumnIndexOrThrow("fileSize")));
                downloadFile.setBytesRead(cursor.getLong(cursor.getColumnIndexOrThrow("haveRead")));
                downloadFile.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow("mimeType")));
                downloadFile.setState(cursor.getInt(cursor.getColumnIndexOrThrow("state")));
                downloadFile.setKey(cursor.getString(cursor.getColumnIndexOrThrow("key")));
                downloadFile.setClassId(cursor.getInt(cursor.getColumnIndexOrThrow("classid")));
                downloadFile.setPhoto(cursor.getString(cursor.getColumnIndexOrThrow("photo")));
                downloadFile.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
                downloadFile.setUserName(cursor.getString(cursor.getColumnIndexOrThrow("userName")));
                String extra1 = cursor.getString(cursor.getColumnIndexOrThrow("ext1"));
                String extra2 = cursor.getString(cursor.getColumnIndexOrThrow("ext2"));
                String extra3 = cursor.getString(cursor.getColumnIndexOrThrow("ext3"));
                String extra4 = cursor.getString(cursor.getColumnIndexOrThrow("ext4"));
                String extra5 = cursor.getString(cursor.getColumnIndexOrThrow("ext5"));
                KGLog.e("xxxxxx", "ext5:" + extra5);
                String errorMsg = cursor.getString(cursor.getColumnIndexOrThrow("error_msg"));
                String albumExt = cursor.getString(cursor.getColumnIndexOrThrow("album_ext"));

                downloadFile.setAlbumExt(albumExt);

                downloadFile.setErrorMsg(errorMsg);
                // Same Song overlay as the other single-row queries; a non-numeric ext3 or ext4
                // leaves the corresponding Song fields unset.
                try {
                    Song song = SongDownloadHelper.songFromJson(cursor.getString(cursor.getColumnIndexOrThrow("details")));
                    if (song != null) {
                        song.setFormat(extra2);
                        song.setDownloadUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
                        try {
                            song.setQuality(Integer.parseInt(extra3));
                            song.setDownloadUserID(Integer.parseInt(extra4));
                        } catch (NumberFormatException e) {

                        }
                    }
                    downloadFile.setSong(song);
                } catch (Exception e) {

                }

                downloadFile.setExt1(extra1);
                downloadFile.setExt2(extra2);
                downloadFile.setExt3(extra3);
                downloadFile.setExt4(extra4);
                downloadFile.setExt5(extra5);

            }
            cursor.close();
        }

        return downloadFile;
    }

    /**
     * Matches key and the given state within the current user scope. The whole body is wrapped in
     * one try, so an exception before the object exists yields null, and one after it yields the
     * partly filled object.
     */
    public static DownloadFile queryDownloadFileToPlayList(final Context context, String song_key, int state) {
        DownloadFile downloadFile = null;
        try {
            String key = song_key;
            String[] args = new String[4];
            args[0] = String.valueOf(key);
            args[1] = String.valueOf(state);
            args[2] = String.valueOf(UserApi.getUserId());
            args[3] = String.valueOf(-1);

            if (context == null) {
                return null;
            }
            Cursor cursor = context.getContentResolver().query(Downloads.CONTENT_URI, null,
                    "key = ? and state = ? and (ext4 = ? or ext4 = ? )", args, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    downloadFile = new DownloadFile();

                    downloadFile.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                    downloadFile.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow("filePath")));
                    downloadFile.setFileName(cursor.getString(cursor.getColumnIndexOrThrow("fileName")));
                    downloadFile.setFileSize(cursor.getLong(cursor.getColumnIndexOrThrow("fileSize")));
                    downloadFile.setBytesRead(cursor.getLong(cursor.getColumnIndexOrThrow("haveRead")));
                    downloadFile.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow("mimeType")));
                    downloadFile.setState(cursor.getInt(cursor.getColumnIndexOrThrow("state")));
                    downloadFile.setKey(cursor.getString(cursor.getColumnIndexOrThrow("key")));
                    downloadFile.setClassId(cursor.getInt(cursor.getColumnIndexOrThrow("classid")));
                    downloadFile.setPhoto(cursor.getString(cursor.getColumnIndexOrThrow("photo")));
                    downloadFile.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
                    downloadFile.setUserName(cursor.getString(cursor.getColumnIndexOrThrow("userName")));
                    String extra1 = cursor.getString(cursor.getColumnIndexOrThrow("ext1"));
                    String extra2 = cursor.getString(cursor.getColumnIndexOrThrow("ext2"));
                    String extra3 = cursor.getString(cursor.getColumnIndexOrThrow("ext3"));
                    String extra4 = cursor.getString(cursor.getColumnIndexOrThrow("ext4"));
                    String extra5 = cursor.getString(cursor.getColumnIndexOrThrow("ext5"));
                    KGLog.e("xxxxxx", "ext5:" + extra5);
                    String errorMsg = cursor.getString(cursor.getColumnIndexOrThrow("error_msg"));
                    String albumExt = cursor.getString(cursor.getColumnIndexOrThrow("album_ext"));

                    downloadFile.setAlbumExt(albumExt);

                    downloadFile.setErrorMsg(errorMsg);
                    // Same Song overlay as the other single-row queries, nested inside the outer
                    // catch-all.
                    try {
                        Song song = SongDownloadHelper.songFromJson(cursor.getString(cursor.getColumnIndexOrThrow("details")));
                        if (song != null) {
                            song.setFormat(extra2);
                            song.setDownloadUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
                            try {
                                song.setQuality(Integer.parseInt(extra3));
                                song.setDownloadUserID(Integer.parseInt(extra4));
                            } catch (NumberFormatException e) {

                            }
                        }
                        downloadFile.setSong(song);
                    } catch (Exception e) {

                    }
                    downloadFile.setExt1(extra1);
                    downloadFile.setExt2(extra2);
                    downloadFile.setExt3(extra3);
                    downloadFile.setExt4(extra4);
                    downloadFile.setExt5(extra5);

                }
                cursor.close();
            }
        } catch (Exception e) {

        }

        return downloadFile;
    }

    /**
     * Wraps the given state in a one-element ContentValues array and passes it to bulkInsert at
     * the caller's uri. The count that bulkInsert returns is discarded.
     */
    public static void updateBulkInsert(Uri uri, Context context, final int state) {
        ContentValues[] values = new ContentValues[1];

        ContentValues contentValues = new ContentValues();

        contentValues.put("state", state);

        values[0] = contentValues;

        context.getContentResolver().bulkInsert(uri, values);

    }

    /**
     * Passes the caller's array unchanged to bulkInsert at CONTENT_UP_DELETE_URI and ignores the
     * returned count.
     */
    public static void deleteBulkInsert(Context context, ContentValues[] values) {
        context.getContentResolver().bulkInsert(Downloads.CONTENT_UP_DELETE_URI, values);
    }

    /**
     * A null array returns -2 without calling the provider. Otherwise the method returns whatever
     * count bulkInsert reports for CONTENT_URI.
     */
    public static int insertBulkInsert(Context context, ContentValues[] values) {
        if (values == null) {
            return -2;
        }
        int n = context.getContentResolver().bulkInsert(Downloads.CONTENT_URI, values);
        return n;
    }

    // 查找
    public static List<DownloadFile> queryDownloadFile(final Context context,
                                                       final String selection, final String[] selectionArgs) {
        // Delegates with the sort order "_id", so rows come back in ascending _id order unless the
        // caller picks another overload.
        return queryDownloadFile(context, selection, selectionArgs, "_id");
    }

    /**
     * Runs the caller's selection exactly as given, with no user scope added, and maps every row
     * through getDownloadFileFromCursor. It returns null when the provider gives no cursor.
     */
    public static List<DownloadFile> queryDownloadFile(final Context context,
                                                       final String selection, final String[] selectionArgs, final String sortOrder) {
        Cursor cursor = context.getContentResolver().query(Downloads.CONTENT_URI, null,
                selection, selectionArgs, sortOrder);
        List<DownloadFile> downloadFiles = getDownloadFileFromCursor(cursor);
        return downloadFiles;
    }

    // 查找下载状态为1和4的集合
    public static List<DownloadFile> queryFileStateAll(final Context context) {
        // Returns every row in state 1 or 4 across all ext4 values, since no user condition is
        // added. It returns null for a null context or a null cursor.
        if (context == null) {
            return null;
        }
        final int STATUS_RUNNING = 1;
        final int STATUS_PAUSED = 4;
        String[] args = {String.valueOf(STATUS_RUNNING), String.valueOf(STATUS_PAUSED)};
        Cursor cursor = context.getContentResolver().query(Downloads.CONTENT_URI, null, "state = ? or state = ? ", args, null);
        List<DownloadFile> downloadFiles = getDownloadFileFromCursor(cursor);
        return downloadFiles;
    }

    // 查找
    public static List<DownloadFile> getDownloadFileFromCursor(final Cursor cursor) {
        // Maps every row to a DownloadFile using the same column mapping as the single-row
        // queries, then closes the cursor, which the caller must not use afterwards. On an empty
        // cursor, moveToFirst fails and isAfterLast is already true, giving an empty list. A null
        // cursor gives null.
        if (cursor != null) {
            List<DownloadFile> downloadFiles = new ArrayList<DownloadFile>(
                    cursor.getCount());
            DownloadFile downloadFile = null;

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                downloadFile = new DownloadFile();

                downloadFile.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                downloadFile.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow("filePath")));
                downloadFile.setFileName(cursor.getString(cursor.getColumnIndexOrThrow("fileName")));
                downloadFile.setFileSize(cursor.getLong(cursor.getColumnIndexOrThrow("fileSize")));
                downloadFile.setBytesRead(cursor.getLong(cursor.getColumnIndexOrThrow("haveRead")));
                downloadFile.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow("mimeType")));
                downloadFile.setState(cursor.getInt(cursor.getColumnIndexOrThrow("state")));
                downloadFile.setKey(cursor.getString(cursor.getColumnIndexOrThrow("key")));
                downloadFile.setClassId(cursor.getInt(cursor.getColumnIndexOrThrow("classid")));
                downloadFile.setPhoto(cursor.getString(cursor.getColumnIndexOrThrow("photo")));
                downloadFile.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
                downloadFile.setUserName(cursor.getString(cursor.getColumnIndexOrThrow("userName")));
                String extra1 = cursor.getString(cursor.getColumnIndexOrThrow("ext1"));
                String extra2 = cursor.getString(cursor.getColumnIndexOrThrow("ext2"));
                String extra3 = cursor.getString(cursor.getColumnIndexOrThrow("ext3"));
                String extra4 = cursor.getString(cursor.getColumnIndexOrThrow("ext4"));
                String extra5 = cursor.getString(cursor.getColumnIndexOrThrow("ext5"));
                KGLog.e("xxxxxx", "ext5:" + extra5);
                String errorMsg = cursor.getString(cursor.getColumnIndexOrThrow("error_msg"));
                String albumExt = cursor.getString(cursor.getColumnIndexOrThrow("album_ext"));

                downloadFile.setAlbumExt(albumExt);

                downloadFile.setErrorMsg(errorMsg);
                // Same Song overlay as the single-row queries, applied to each row in turn.
                try {
                    Song song = SongDownloadHelper.songFromJson(cursor.getString(cursor.getColumnIndexOrThrow("details")));
                    if (song != null) {
                        song.setFormat(extra2);
                        song.setDownloadUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
                        try {
                            song.setQuality(Integer.parseInt(extra3));
                            song.setDownloadUserID(Integer.parseInt(extra4));
                        } catch (NumberFormatException e) {

                        }
                    }
                    downloadFile.setSong(song);
                } catch (Exception e) {

                }
                downloadFile.setExt1(extra1);
                downloadFile.setExt2(extra2);
                downloadFile.setExt3(extra3);
                downloadFile.setExt4(extra4);
                downloadFile.setExt5(extra5);

                // Each row is added even when its Song could not be rebuilt, so the list size
                // equals the cursor's row count.
                downloadFiles.add(downloadFile);
                cursor.moveToNext();
            }
            cursor.close();
            return downloadFiles;

        } else {
            return null;
        }

    }

    // 查找
    public static ArrayList<Song> queryDownloadFileList(
            final Context context, final String sortOrder, final String selection, final String[] selectionArgs) {
        // Returns one Song per row whose details JSON parses to non-null, with filePath copied
        // from the row. Rows with missing or unparseable JSON are skipped without notice. The
        // result is never null; a null cursor yields an empty list. Note that sortOrder comes
        // before selection here, the reverse of queryDownloadFile.
        ArrayList<Song> downloadFiles = new ArrayList<Song>();
        Cursor cursor = context.getContentResolver().query(Downloads.CONTENT_URI, null,
                selection, selectionArgs, sortOrder);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String extra5 = cursor.getString(cursor.getColumnIndexOrThrow("ext5"));
                KGLog.e("xxxxxx", "ext5:" + extra5);
                try {
                    Song song = SongDownloadHelper.songFromJson(cursor.getString(cursor.getColumnIndexOrThrow("details")));
                    if (song != null) {
                        song.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow("filePath")));
                        downloadFiles.add(song);
                    }
                } catch (Exception e) {

                }

                cursor.moveToNext();
            }
            cursor.close();
        }
        return downloadFiles;
    }

    /**
     * Returns true while any row still has backups = 1. The add_date sort does not change the
     * count that decides the result.
     */
    public static boolean isBackUP(Context context) {
        String[] args = {String.valueOf(1)};

        Cursor cursor = context.getContentResolver().query(Downloads.CONTENT_URI,
                null, selection, args, "add_date desc");
        boolean is = cursor != null && cursor.getCount() > 0;

        if (cursor != null) {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return is;
    }

    /**
     * Walks rows with backups = 1, oldest add_date first. For each row it sets backups to 2,
     * rebuilds keyPingYing, sleeps, and reports a percentage. The calling thread is blocked for
     * the per-row delays plus a final second.
     */
    public static void backUpDB(Context context, BackUpProgressListener l) {
        String[] args = {String.valueOf(1)};

        Cursor cursor = context.getContentResolver().query(Downloads.CONTENT_URI, null,
                selection, args, "add_date asc");
        try {
            int count = cursor.getCount();
            // An empty result skips the loop but still runs the one-second wait and the closing
            // listener call.
            if (cursor != null && count > 0) {

                cursor.moveToFirst();
                int i = 0;
                while (!cursor.isAfterLast()) {
                    // With a null listener the loop only advances the cursor, so no row is
                    // changed.
                    if (l != null) {
                        String key = cursor.getString(cursor.getColumnIndexOrThrow("key"));
                        String fileName = cursor.getString(cursor.getColumnIndexOrThrow("fileName"));
                        String userName = cursor.getString(cursor.getColumnIndexOrThrow("userName"));

                        ContentValues values = new ContentValues();
                        values.put("backups", 2);
                        values.put("keyPingYing", PinyinUtils.toPinyin(fileName + userName));
                        String[] args_ = {key};

                        // This update matches by key alone, without the ext4 scope, so every row
                        // sharing the key receives backups = 2.
                        context.getContentResolver().update(Downloads.CONTENT_URI, values, "key = ? ", args_);

                        // 记录越多，每条之间的等待越短
                        int time = 100;
                        // Delay per row depends on the total count: 1 to 79 rows wait 100 ms, 81
                        // to 199 wait 80 ms, and 201 or more wait 50 ms. Exactly 80 or 200 fall to
                        // the final else and wait 100 ms. Example: 150 rows take roughly 150 × 80
                        // ms = 12 seconds.
                        if (count > 0 && count < 80) {
                            time = 100;
                        } else if (count > 80 && count < 200) {
                            time = 80;
                        } else if (count > 200 && count < Integer.MAX_VALUE) {
                            time = 50;
                        } else {
                            time = 100;
                        }
                        try {
                            Thread.sleep(time);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        i++;

                        // Progress uses integer division after each row, so 3 rows report 33, 66
                        // and then 100.
                        l.onProgressChanged(null, i * 100 / count);
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            // Any exception in the loop stops processing and adds one to the integer preference
            // backPrefKeys in LoginPref, reading 0 when it is absent.
            ToolUtils.writePrefValue("LoginPref", context, "backPrefKeys",
                    ToolUtils.getPrefValue("LoginPref", context, "backPrefKeys", 0) + 1);

        }

        try {
            Thread.sleep(1000);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }

        // Called after every run, including a complete one, with the code -1. It is the only
        // completion signal this method gives the listener.
        if (l != null) {
            l.onError(null, -1);
        }

        // Also closes the cursor when the loop ended through the exception path.
        if (cursor != null) {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }

    }

    /**
     * Asks for the projection count(*), so the first column of the first row is read as the number
     * of rows matching the caller's selection. It returns 0 when there is no cursor or no row.
     */
    public static int getDownloadFileCount(final Context context, final String selection, final String[] selectionArgs) {
        int mCounter = 0;
        String[] columns = {" count(*) "};
        Cursor cursor = context.getContentResolver().query(Downloads.CONTENT_URI, columns,
                selection, selectionArgs, "_id");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                mCounter = cursor.getInt(0);
            }
            cursor.close();
        }
        return mCounter;
    }

}
