package com.dalvotix.client.ufl.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.ufl.model.PlayStats;
import com.dalvotix.client.ufl.model.SongLog;

import java.net.URLDecoder;
import java.util.ArrayList;

public class ResolverLogStore implements LogStore {

    private Context context;
    private ContentResolver resolver;
    /**
     * Lazily created singleton that keeps the Context of the first getInstance call for every
     * later call.
     */
    private static ResolverLogStore instance;

    private ResolverLogStore(Context context) {
        this.context = context;
        resolver = context.getContentResolver();
    }

    public static ResolverLogStore getInstance(Context context) {
        if (instance == null) {
            instance = new ResolverLogStore(context);
        }
        return instance;
    }

    @Override
    public boolean addLabels(SongLog songlog) {

        long nru = 0;//new rows
        long uru = 0;     //updated rows
        // An empty sign means no logged-in user, so nothing is written and the call reports
        // failure.
        if (TextUtils.isEmpty(getUserSign())) {
            //用户未登录
            KGLog.d("ufl", "getSign()为空,认为未登录,不插入数据");
            return false;
        }

        Uri uri = Uri.parse("content://com.dalvotix.client.ufl/log");
        // The labels string is pipe-separated, so "3|7" gives the labels "3" and "7", and each one
        // is looked up and counted on its own.
        String[] labelids = songlog.getLabels().split("\\|");
        for (int i = 0; i < labelids.length; i++) {
            // The operation name serves directly as a column name, both in the projection here and
            // in the values below, so it must match one of the counter columns such as "share" or
            // "download".
            Cursor cursor = resolver.query(uri, new String[]{"_id", "label", songlog.getOperate()}, "label=? and user_id=?", new String[]{String.valueOf(labelids[i]), getUserSign()}, null);

            // No matching row for this label and user means a new row is inserted with that
            // operation's counter started at 1.
            if (cursor == null || cursor.getCount() <= 0) {
                if (cursor != null) {
                    cursor.close();
                }
                //没有对应记录
                KGLog.d("ufl", "原本没有对应标签,新增一条记录");
                ContentValues values = new ContentValues();
                values.put("label", labelids[i]);
                values.put("user_id", getUserSign());
                values.put(songlog.getOperate(), 1);
                // State 1 marks the row as not yet uploaded, which is the state getUnuploaded
                // selects.
                values.put("state", 1);
                Uri insertUri = Uri.parse("content://com.dalvotix.client.ufl/log");
                long id = ContentUris.parseId(resolver.insert(insertUri, values));
                if (id != -1) {
                    nru++;
                }
            } else {
                KGLog.d("ufl", "查询到原本有对应标签, 对应标签记录+1");
                //有对应记录
                while (cursor.moveToNext()) {
                    String selection = "_id=?";
                    ContentValues values = new ContentValues();
                    values.put(songlog.getOperate(), cursor.getInt(cursor.getColumnIndex(songlog.getOperate())) + 1);
                    long state = resolver.update(uri, values, selection, new String[]{String.valueOf(cursor.getInt(cursor.getColumnIndex("_id")))});
                    if (state > 0) {
                        uru++;
                    }
                }
                cursor.close();
            }
        }
        // The call succeeds if at least one label was inserted or updated, even when other labels
        // failed.
        if (uru > 0 || nru > 0) {
            KGLog.d("ufl", "添加记录成功");
            return true;
        } else {
            return false;
        }

    }

    /**
     * Returns the URL-decoded login sign, or "" when there is none, and that value is stored as
     * user_id.
     */
    private static String getUserSign() {
        String sign = UserApi.getLoginSign(MyApplication.getContext());
        return !TextUtils.isEmpty(sign) ? URLDecoder.decode(sign) : "";
    }

    @Override
    public boolean updateStates(ArrayList<PlayStats> array, int state) {
        Uri uri = Uri.parse("content://com.dalvotix.client.ufl/log");
        boolean isSuccess = true;
        ContentValues values = new ContentValues();
        values.put("state", String.valueOf(state));
        for (int i = 0; i < array.size(); i++) {
            // The songId of each PlayStats holds the row _id, which is how getUnuploaded fills it,
            // so the update targets exactly one row.
            long stat = resolver.update(uri, values, "_id=?", new String[]{String.valueOf(array.get(i).getSongId())});
            // The loop stops at the first update that reports -1, while a count of 0 still counts
            // as success, and an empty list returns true.
            if (stat == -1) {
                isSuccess = false;
                break;
            }
        }

        return isSuccess;
    }

    @Override
    public boolean deleteUploaded() {
        Uri uri = Uri.parse("content://com.dalvotix.client.ufl/log");
        // Removes every row in state 2 for all users, and reports failure when no row was deleted.
        int count = resolver.delete(uri, "state=?", new String[]{String.valueOf(2)});
        return count > 0;

    }

    @Override
    public ArrayList<PlayStats> getUnuploaded() {

        Uri uri = Uri.parse("content://com.dalvotix.client.ufl/log");
        ArrayList<PlayStats> array = new ArrayList<PlayStats>();
        KGLog.d("ufl", "开始获取未上传记录");
        if (TextUtils.isEmpty(getUserSign())) {
            KGLog.d("ufl", "当前sign为空 认为未登录 返回:");
        } else {
            // Only state-1 rows of the current user are read, and a null cursor leaves the list
            // empty.
            Cursor cursor = resolver.query(uri, null, "state=? and user_id=?", new String[]{String.valueOf(1), getUserSign()}, null);
            if (cursor != null) {
                KGLog.d("ufl", "查询到" + cursor.getCount() + "记录");
                while (cursor.moveToNext()) {
                    PlayStats item = new PlayStats();
                    // Each column is copied into the matching PlayStats field, with the _id placed
                    // in songId so that updateStates can address the row later.
                    item.setSongId(cursor.getInt(cursor.getColumnIndex("_id")));
                    item.setClassName(cursor.getString(cursor.getColumnIndex("label")));
                    item.setCollect(cursor.getInt(cursor.getColumnIndex("collection")));
                    item.setComments(cursor.getInt(cursor.getColumnIndex("comment")));
                    item.setShares(cursor.getInt(cursor.getColumnIndex("share")));
                    item.setSupports(cursor.getInt(cursor.getColumnIndex("support")));
                    item.setDownloads(cursor.getInt(cursor.getColumnIndex("download")));
                    item.setLikes(cursor.getInt(cursor.getColumnIndex("thumb_up")));
                    item.setPlayEnd(cursor.getInt(cursor.getColumnIndex("play_whole")));
                    item.setPlay(cursor.getInt(cursor.getColumnIndex("play_initiative")));
                    item.setLoopPlay(cursor.getInt(cursor.getColumnIndex("play_cycle")));
                    item.setChangePlay(cursor.getInt(cursor.getColumnIndex("cut_song")));
                    item.setSessionCount(cursor.getInt(cursor.getColumnIndex("state")));
                    array.add(item);
                }
                cursor.close();
            }
        }
        return array;
    }

}
