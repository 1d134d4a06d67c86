/*
 * Caches a song's play link in a content provider table keyed by song key, writing with
 * update-then-insert so each key ends up with one row. Reads return the first matching row's
 * playUrl column, or null.
 */
package com.zaltatro.common.player.manager.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.zaltatro.android.player.PlayerProvider;

public class PlayUrlCache {

	/**
	 * 保存音乐播放的链接
	 */
    public static void savePlayUrl(Context ctx, String songKey, String playUrl) {
        // An empty key or link is ignored, so no row is written with either blank.
        if (TextUtils.isEmpty(songKey) || TextUtils.isEmpty(playUrl)) {
            return;
        }
        String where = "songKey = ? ";
        String[] selectionArgs = {songKey};

        ContentValues values = new ContentValues();
        values.put("songKey", songKey);
        values.put("playUrl", playUrl);

        int cnt = ctx.getContentResolver().update(PlayerProvider.cacheUrlUri, values, where, selectionArgs);
        // Zero rows updated means the key is new, so the row is inserted instead.
        if (cnt <= 0) {
            ctx.getContentResolver().insert(PlayerProvider.cacheUrlUri, values);
        }

    }

    /**
     * 读取音乐播放的链接
     */
    public static String getPlayUrl(Context ctx, String songKey) {
        String where = "songKey = ? ";
        String[] selectionArgs = {songKey};
        Cursor cursor = ctx.getContentResolver().query(PlayerProvider.cacheUrlUri, null, where, selectionArgs, null);
        String playUrl = null;
        try {
            // A null cursor or no matching row leaves playUrl null, which the caller sees as a
            // cache miss.
            if (cursor != null && cursor.moveToNext()) {
                playUrl = cursor.getString(cursor.getColumnIndexOrThrow("playUrl"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return playUrl;
    }
}
