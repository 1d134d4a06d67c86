/*
 * Records per-label preference counts for the logged-in user through the app's content provider
 * and reads them back for upload. addLog splits a record's labels; for each label it raises the
 * counter column the record names on existing rows, or inserts a new row at state 1. getPending
 * returns the current user's state-1 rows, updateState rewrites state by row id, and clearUploaded
 * deletes rows at state 2. All calls share one ContentResolver held by a lazily built singleton,
 * and the user filter comes from the login sign, read fresh on each use.
 */
package com.dalvotix.client.ufl.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.android.qmethod.pandoraex.resolver.CursorQueryHelper;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.ufl.entity.AddFavorLog;
import com.dalvotix.client.ufl.entity.FavorLogRecord;

import java.net.URLDecoder;
import java.util.ArrayList;

public class FavorLogStoreImpl implements FavorLogStore {

    private Context context;
    private ContentResolver resolver;

    private static FavorLogStoreImpl instance;

    private FavorLogStoreImpl(Context context) {
        this.context = context;
        resolver = context.getContentResolver();
    }

    /**
     * The first context passed in fixes the resolver; later callers get the same instance.
     */
    public static FavorLogStoreImpl getInstance(Context context) {
        if (instance == null) {
            instance = new FavorLogStoreImpl(context);
        }
        return instance;
    }


    @Override
    public boolean addLog(AddFavorLog favorLog) {
        // Without a login sign a row could not be tied to a user, so nothing is written and false
        // is returned.
        if (TextUtils.isEmpty(getUserSign())) {
            KGLog.d("ufl", "getSign()为空,认为未登录,不插入数据");
            return false;
        }
        long insertSum = 0;
        Uri uriQuery = Uri.parse("content://com.dalvotix.client.ufl/log");
        // The pipe is escaped because split takes a regex; "rock|pop" gives two labels, and a
        // string without a pipe gives one.
        String[] labels = favorLog.getLabels().split("\\|");
        for (int i = 0; i < labels.length; i++) {
            // Selects only _id and the named counter column for this label and user, so the reads
            // below must stay within that projection.
            Cursor cursor = CursorQueryHelper.query(resolver, uriQuery, new String[]{"_id", "label", favorLog.getColumnName()}, "label=? and user_id=?",
                    new String[]{String.valueOf(labels[i]), getUserSign()}, null);
            if (cursor != null && cursor.getCount() > 0) {
                KGLog.d("ufl", "查询到原本有对应标签, 对应标签记录+1");
                // Every matching row is raised by one; e.g. a counter at 3 becomes 4. The state
                // column is left alone, so the row keeps whatever state it had.
                while (cursor.moveToNext()) {
                    int value = cursor.getInt(cursor.getColumnIndex(favorLog.getColumnName()));
                    ContentValues values = new ContentValues();
                    values.put(favorLog.getColumnName(), value + 1);
                    if (resolver.update(uriQuery, values, "_id=?", new String[]{String.valueOf(cursor.getInt(cursor.getColumnIndex("_id")))}) > 0) {
                        insertSum++;
                    }
                }
                cursor.close();
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                KGLog.d("ufl", "原本没有对应标签,新增一条记录");
                // A new row starts with the named counter at 1 and state 1, the state getPending
                // collects; the other counters stay null.
                ContentValues values_e = new ContentValues();
                values_e.put("label", labels[i]);
                values_e.put("user_id", getUserSign());
                values_e.put(favorLog.getColumnName(), 1);
                values_e.put("state", 1);
                Uri uriInsert = Uri.parse("content://com.dalvotix.client.ufl/log");
                // The provider appends the new id to the URI; a failed insert gives id -1, which
                // parseId reads back, so that label is not counted.
                if (ContentUris.parseId(resolver.insert(uriInsert, values_e)) != -1) {
                    insertSum++;
                }
            }
        }
        // True when at least one label was updated or inserted; with "rock|pop" where rock exists
        // and pop is new, insertSum is 2.
        if (insertSum > 0) {
            KGLog.d("ufl", "添加记录成功");
            return true;
        }
        return false;
    }

    /**
     * Returns the URL-decoded login sign, or an empty string when there is none; this decoded
     * value is what user_id holds.
     */
    private static String getUserSign() {
        String loginSign = UserApi.getLoginSign(MyApplication.getContext());
        return TextUtils.isEmpty(loginSign) ? "" : URLDecoder.decode(loginSign);
    }

    @Override
    public boolean updateState(ArrayList<FavorLogRecord> logs, int state) {
        Uri uri = Uri.parse("content://com.dalvotix.client.ufl/log");
        ContentValues values = new ContentValues();
        // State is written as text; the integer column's affinity stores it as a number, so the
        // state=? filters elsewhere still match it.
        values.put("state", String.valueOf(state));
        // Rows are updated one by one by _id. An empty list returns true, and when false is
        // returned the rows already changed stay changed.
        for (int i = 0; i < logs.size(); i++) {
            int count = resolver.update(uri, values, "_id=?", new String[]{String.valueOf(logs.get(i).getId())});
            if (count == -1) {
                return false;
            }
        }
        return true;
    }


    @Override
    public boolean clearUploaded() {
        Uri uri = Uri.parse("content://com.dalvotix.client.ufl/log");
        // Deletes state-2 rows for every user, not only the current one.
        int i = resolver.delete(uri, "state=?", new String[]{String.valueOf(2)});
        // Also false when there was nothing to delete, so false alone does not mean a failure.
        if (i > 0) {
            return true;
        }
        return false;
    }

    @Override
    public ArrayList<FavorLogRecord> getPending() {
        Uri uri = Uri.parse("content://com.dalvotix.client.ufl/log");
        ArrayList<FavorLogRecord> pendingList = new ArrayList<>();
        KGLog.d("ufl", "开始获取未上传记录");
        // Gives an empty list rather than null when no user is logged in.
        if (TextUtils.isEmpty(getUserSign())) {
            KGLog.d("ufl", "当前sign为空 认为未登录 返回:");
            return pendingList;
        }
        // Uses the provider's whole-table path, which caps results at 100 rows, so one call
        // returns at most 100 records.
        Cursor cursor = CursorQueryHelper.query(resolver, uri, null, "state=? and user_id=?",
                new String[]{String.valueOf(1), getUserSign()}, null);
        if (cursor != null) {
            KGLog.d("ufl", "查询到" + cursor.getCount() + "记录");
            // Copies _id, label, state and every counter into a record; user_id is not copied.
            while (cursor.moveToNext()) {
                FavorLogRecord log = new FavorLogRecord();
                log.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                log.setLabel(cursor.getString(cursor.getColumnIndex("label")));
                log.setCollection(cursor.getInt(cursor.getColumnIndex("collection")));
                log.setComment(cursor.getInt(cursor.getColumnIndex("comment")));
                log.setShare(cursor.getInt(cursor.getColumnIndex("share")));
                log.setSupport(cursor.getInt(cursor.getColumnIndex("support")));
                log.setDownload(cursor.getInt(cursor.getColumnIndex("download")));
                log.setThumbUp(cursor.getInt(cursor.getColumnIndex("thumb_up")));
                log.setPlayWhole(cursor.getInt(cursor.getColumnIndex("play_whole")));
                log.setPlayInitiative(cursor.getInt(cursor.getColumnIndex("play_initiative")));
                log.setPlayCycle(cursor.getInt(cursor.getColumnIndex("play_cycle")));
                log.setCutSong(cursor.getInt(cursor.getColumnIndex("cut_song")));
                log.setState(cursor.getInt(cursor.getColumnIndex("state")));
                pendingList.add(log);
            }
            cursor.close();
        }
        return pendingList;
    }
}
