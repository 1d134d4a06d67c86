/*
 * Caches one play URL per song key in the PlayerProvider cacheUrlUri table. saveUrl updates the
 * row for the key and inserts a new one only when no row was updated. loadUrl returns the playUrl
 * of the first matching row, or null when there is none.
 */
package com.zaltatro.common.player.manager.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.zaltatro.android.player.PlayerProvider;

public class SongUrlStore {

    public static void saveUrl(Context context, String songKey, String playUrl){
        // An empty key or URL writes nothing.
        if(TextUtils.isEmpty(songKey) || TextUtils.isEmpty(playUrl))
            return;
        String where ="songKey = ? ";
        String[] selectionArgs = {songKey};
        ContentValues values = new ContentValues();
        values.put("songKey", songKey);
        values.put("playUrl", playUrl);
        int rows = context.getContentResolver().update(PlayerProvider.cacheUrlUri, values, where, selectionArgs);
        // Zero updated rows means there is no entry for this key yet, so the values are inserted.
        if(rows <= 0){
            context.getContentResolver().insert(PlayerProvider.cacheUrlUri, values);
        }
    }

    public static String loadUrl(Context context, String songKey){
        String where ="songKey = ? ";
        String[] selectionArgs = {songKey};
        Cursor attentionCursor = context.getContentResolver().query(PlayerProvider.cacheUrlUri, null, where, selectionArgs,
                null);
        // A null cursor or a query with no matching row yields null.
        if(null != attentionCursor){
            try {
                if(attentionCursor.moveToNext()){
                    String playUrl = attentionCursor.getString(
                            attentionCursor.getColumnIndexOrThrow("playUrl"));
                    return playUrl;
                }
            } finally {
                attentionCursor.close();
            }
        }
        return null;
    }

}
