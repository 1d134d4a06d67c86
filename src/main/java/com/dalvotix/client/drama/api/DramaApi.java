/*
 * Builds and sends the two radio-drama requests through HttpRequestHelper, passing songStatus and
 * tag straight through with the callback. Both methods map the song type code to an integer before
 * sending. One shared instance is created lazily through a holder class.
 */
package com.dalvotix.client.drama.api;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;

import java.util.LinkedHashMap;

public class DramaApi {
    public static DramaApi getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * songType must not be null, since equals is called on it. "yc" maps to 1, "fc" to 2, "bz" to
     * 3, and any other code keeps the default 1.
     */
    public void requestRadioInfo(JsonResponseListener2 callback, int songId, String songType, int songStatus,
                                 String tag) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("song_id", String.valueOf(songId));
        int songTypeInt = 1;
        if (songType.equals("yc")) {
            songTypeInt = 1;
        } else if (songType.equals("fc")) {
            songTypeInt = 2;
        } else if (songType.equals("bz")) {
            songTypeInt = 3;
        }
        params.put("song_type", String.valueOf(songTypeInt));
        HttpRequestHelper.request(callback, "https://api.example/song/radio_drama_info", params, songStatus, tag);
    }

    public void requestRecommend(JsonResponseListener2 callback, int userId, int songId, String songType, int songStatus,
                                 String tag) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("user_id", String.valueOf(userId));
        int songTypeInt = 1;
        if (songType.equals("yc")) {
            songTypeInt = 1;
        } else if (songType.equals("fc")) {
            songTypeInt = 2;
        } else if (songType.equals("bz")) {
            songTypeInt = 3;
        }
        // Type and id are joined into one "type-id" value, so "fc" with id 123 sends song=2-123.
        params.put("song", String.format("%s-%s", songTypeInt, songId));
        HttpRequestHelper.request(callback, "https://api.example/song/radio_drama_recommend", params, songStatus, tag);
    }

    /**
     * The JVM initialises the holder class on the first getInstance call, which creates the single
     * instance once without explicit locking.
     */
    private static class SingletonHolder {
        static final DramaApi instance = new DramaApi();
    }
}
