/*
 * Records which string ids have been marked as played, in an in-memory map mirrored to a private
 * SharedPreferences file named "SongPlayState". The single instance loads every stored key into
 * the map when getInstance first builds it. markPlayed writes to both the map and the file, while
 * isPlayed reads only the map; empty or null ids are ignored by both.
 */
package com.dalvotix.client.community.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dalvotix.client.MyApplication;

import java.util.Map;
import java.util.WeakHashMap;

public class PlayStateStore {
    private SharedPreferences prefs;

    protected WeakHashMap<String, String> playedIds;

    private PlayStateStore() {
        playedIds = new WeakHashMap<String, String>();
        Context context = MyApplication.getContext();
        prefs = context.getSharedPreferences ("SongPlayState", Context.MODE_PRIVATE);
        Map<String, ?> idmap = prefs.getAll();
        if (idmap != null && idmap.size() > 0) {
            for (String key : idmap.keySet()) {
                playedIds.put(key, key);
            }
        }
    }

    private static PlayStateStore instance;

    /**
     * Creates the instance on first call, which is when the stored ids are read from disk.
     */
    public static PlayStateStore getInstance() {
        if (instance == null) {
            instance = new PlayStateStore();
        }
        return instance;
    }

    public boolean isPlayed(String id) {
        if (!TextUtils.isEmpty(id)) {
            return playedIds.containsKey(id);
        }
        return false;
    }

    public void markPlayed(String id) {
        if (playedIds != null && !TextUtils.isEmpty(id)) {
            playedIds.put(id, id);
            // commit() writes synchronously, so the id is on disk before markPlayed returns.
            prefs.edit().putString(id, id).commit();
        }
    }
}
