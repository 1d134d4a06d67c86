/*
 * Caches DJ song lists for the signed-in user through SingCacheProvider. It uses two tables: a
 * summary table of id, name, photo and song count, and a details table that also holds each list's
 * full Gson JSON and a write timestamp. Every write stamps user_id with UserApi.getUserId() via
 * toContentValues. Every read, update and single delete filters on that same id, so rows written
 * under one account are not returned to another; only clearSongLists ignores the user. The details
 * methods do nothing, or return empty results, while MyApplication reports no login.
 */
package com.dalvotix.client.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.dj.entity.UpdateDjCount;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.GsonUtil;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;

public class DjSongListCache {
    /**
     * Saves a batch of summary rows. It skips lists whose creator is set and belongs to another
     * user; lists with no creator are kept.
     */
    public static void saveSongLists(Context context, ArrayList<DJSongList> songLists) {
        if (songLists == null || songLists.size() <= 0)
            return;

        // Reverses the caller's list in place. New rows then get ascending _id in reverse order,
        // and loadSongLists, which sorts by _id DESC, returns them in the original order. For
        // example, [A, B, C] is written as C, B, A with _id 1, 2, 3 and read back as A, B, C. Rows
        // that already exist are updated and keep their old _id.
        Collections.reverse(songLists);
        ContentValues[] values = new ContentValues[songLists.size()];
        for (int i = 0; i < songLists.size(); i++) {
            DJSongList li = songLists.get(i);
            if (li.getCreator() != null && li.getCreator().getId() != UserApi.getUserId()) {
                // Leaves values[i] null; the provider's bulkInsert skips null entries, so a
                // skipped list produces no row.
                continue;
            }
            values[i] = toContentValues(songLists.get(i));
        }
        // The provider upserts each non-null entry by id and user_id inside one transaction; its
        // return value is ignored here.
        context.getContentResolver().bulkInsert(SingCacheProvider.djSongListUri, values);

    }

    /**
     * Appends the current user's cached summaries to songLists, highest _id first; a null or empty
     * cursor leaves the list unchanged. Only name, id, photo and size are restored, so creator is
     * not set on the results.
     */
    public static void loadSongLists(Context con, ArrayList<DJSongList> songLists) {
        String selection = "user_id =? ";
        String selectionArgs[] = new String[]{
                "" + UserApi.getUserId()
        };
        Cursor c = con.getContentResolver().query(SingCacheProvider.djSongListUri, null, selection, selectionArgs,
                "_id DESC");
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                String name = c.getString(c.getColumnIndexOrThrow("name"));
                String id = c.getString(c
                        .getColumnIndexOrThrow("id"));
                String photoUrl = c.getString(c
                        .getColumnIndexOrThrow("photo"));
                int size = c.getInt(c
                        .getColumnIndexOrThrow("size"));

                DJSongList li = new DJSongList(name, id);
                li.setPhotoUrl(photoUrl);
                li.setSongCount(size);
                songLists.add(li);
                c.moveToNext();
            }
        }
        if (c != null)
            c.close();
    }

    /**
     * Upserts one summary row: it updates the row matching the list id and current user, and
     * inserts only when no row matched. Lists created by another user are skipped, as in
     * saveSongLists.
     */
    public static void saveSongList(Context con, DJSongList songList) {
        if (songList == null)
            return;
        if (songList.getCreator() != null && songList.getCreator().getId() != UserApi.getUserId()) {
            return;
        }
        ContentValues value = toContentValues(songList);
        ContentResolver contentResolver = con.getContentResolver();
        String selection = "id = ? and user_id =? ";
        String[] selectionArgs = new String[]{songList.getId(), "" + UserApi.getUserId()};
        int updateCount = contentResolver.update(SingCacheProvider.djSongListUri, value, selection, selectionArgs);
        if (updateCount <= 0) {
            contentResolver.insert(SingCacheProvider.djSongListUri, value);
        }
    }

    /**
     * Update-only counterpart of saveSongList: there is no creator check, and nothing is written
     * when the list has no cached row for the current user.
     */
    public static void updateSongList(Context con, DJSongList songList) {
        if (songList == null) {
            return;
        }
        ContentValues value = toContentValues(songList);
        ContentResolver contentResolver = con.getContentResolver();
        String selection = "id = ? and user_id =? ";
        String[] selectionArgs = new String[]{songList.getId(), "" + UserApi.getUserId()};
        contentResolver.update(SingCacheProvider.djSongListUri, value, selection, selectionArgs);
    }


    /**
     * Deletes the current user's rows one id at a time and logs each deleted-row count; a null
     * array does nothing and an empty one issues no deletes.
     */
    public static void deleteSongLists(Context con, String[] ids) {
        if (ids == null) {
            return;
        }
        ContentResolver contentResolver = con.getContentResolver();
        for (int i = 0; i < ids.length; i++) {
            String selection = "id = ? and user_id =? ";
            String[] selectionArgs = new String[]{ids[i], "" + UserApi.getUserId()};
            int delete = contentResolver.delete(SingCacheProvider.djSongListUri, selection, selectionArgs);
            KGLog.d("delete:" + delete);
        }
    }


    /**
     * @param con
     * @param id  歌单id
     */
    public static void deleteSongList(Context con, String id) {
        if (id == null) {
            return;
        }
        ContentResolver contentResolver = con.getContentResolver();
        String selection = "id = ? and user_id =? ";
        String[] selectionArgs = new String[]{id, "" + UserApi.getUserId()};
        contentResolver.delete(SingCacheProvider.djSongListUri, selection, selectionArgs);

    }

    /**
     * 清空缓存歌单
     *
     * @param con
     */
    public static void clearSongLists(Context con) {
        if (con == null) {
            return;
        }
        ContentResolver cr = con.getContentResolver();
        // The null selection deletes every summary row for all users, unlike the other deletes,
        // which filter on user_id; the details table is untouched.
        cr.delete(SingCacheProvider.djSongListUri, null, null);
    }

    /**
     * user_id comes from the signed-in user, not from the list's creator, and the provider's bulk
     * upsert matches on this value.
     */
    private static ContentValues toContentValues(DJSongList songList) {
        ContentValues value = new ContentValues();
        value.put("id", songList.getId());
        value.put("name", songList.getName());
        value.put("photo", songList.getPhotoUrl());
        value.put("size", songList.getSongCount());
        value.put("user_id", UserApi.getUserId());
        return value;
    }


    /**
     * 保存播单详情
     *
     * @param context
     * @param songList 播单详情
     */
    public static void saveDjDetails(Context context, DJSongList songList) {
        if (songList == null) {
            return;
        }
        if (!MyApplication.getInstance().isLogin) {
            return;
        }
        // Posts UpdateDjCount(-1) on the default EventBus before the write, and only after the
        // null and login checks have passed.
        EventBus.getDefault().post(new UpdateDjCount(-1));
        ContentValues value = toContentValues(songList);
        // The details row carries the whole list serialized by Gson plus the save time in
        // milliseconds; loadDjDetails rebuilds lists from this JSON and orders them by writeTime.
        value.put("json", GsonUtil.getInstall().toJson(songList));
        value.put("writeTime", System.currentTimeMillis());
        ContentResolver contentResolver = context.getContentResolver();
        String selection = "id = ? and user_id =? ";
        String[] selectionArgs = new String[]{songList.getId(), "" + UserApi.getUserId()};
        // Updates first and inserts only when no row for this id and user exists, so each list
        // keeps one details row per user and saving it again refreshes writeTime.
        int updateCount = contentResolver.update(SingCacheProvider.djDetailsUri, value, selection, selectionArgs);
        if (updateCount <= 0) {
            contentResolver.insert(SingCacheProvider.djDetailsUri, value);
        }

    }


    /**
     * 获取缓存的播单详情列表
     */
    public static ArrayList<DJSongList> loadDjDetails(Context con) {
        // Always returns a new list, which is empty when the context is null or no user is logged
        // in.
        ArrayList<DJSongList> songLists = new ArrayList<DJSongList>();
        if (con == null) {
            return songLists;
        }
        if (!MyApplication.getInstance().isLogin) {
            return songLists;
        }
        String selection = "user_id =? ";
        String selectionArgs[] = new String[]{
                "" + UserApi.getUserId()
        };
        // writeTime DESC puts the most recently saved list first.
        Cursor c = con.getContentResolver().query(SingCacheProvider.djDetailsUri, null, selection, selectionArgs,
                "writeTime DESC");
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                String json = c.getString(c.getColumnIndexOrThrow("json"));
                // Rows with null or empty JSON are skipped, so the result can be shorter than what
                // countDjDetails reports.
                if (!TextUtils.isEmpty(json)) {
                    DJSongList li = GsonUtil.getInstall().fromJson(json, DJSongList.class);
                    songLists.add(li);
                }

                c.moveToNext();
            }
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }

        return songLists;
    }

    /**
     * 获取缓存的播单详情数量
     */
    public static int countDjDetails(Context con) {
        // Counts the current user's details rows from the cursor size. It returns 0 when the
        // context is null, no user is logged in, or no cursor comes back.
        int count = 0;
        if (con == null) {
            return count;
        }
        if (!MyApplication.getInstance().isLogin) {
            return count;
        }
        String selection = "user_id =? ";
        String selectionArgs[] = new String[]{
                "" + UserApi.getUserId()
        };
        Cursor c = con.getContentResolver().query(SingCacheProvider.djDetailsUri, null, selection, selectionArgs,
                "writeTime DESC");
        if (c != null && c.getCount() > 0) {
            count = c.getCount();
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }

        return count;

    }

}
