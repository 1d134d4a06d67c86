/*
 * Singleton that requests recommended song lists for a song. loadRelatedSongs puts the song's id
 * and kind plus a fixed version value into a map and passes it, with the listener, request id and
 * cancel tag, to HttpRequestHelper.request.
 */
package com.dalvotix.client.play.api;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.model.Song;

import java.util.HashMap;
import java.util.Map;

/****
 * 推荐歌单以及相关歌曲
 */

public class SongRelatedRequestManager {

    private SongRelatedRequestManager() {
    }

    public static SongRelatedRequestManager getInstance() {
        return SingletonHolder.instance;
    }

    public void loadRelatedSongs(JsonResponseListener2 jsonResponseListener2,
                                 Song song, int i, String cuid) {
        String url = ApiUrls.apiBaseUrl + "songlist/songlistrecommend" ;
        Map<String, String> params = new HashMap<>();
        // A null song still sends the request, with only the version parameter.
        if(song != null){
            params.put("songId", String.valueOf(song.getId()));
            params.put("songKind", String.valueOf(song.getType()));
        }

        params.put("version", "6.10.96");

        HttpRequestHelper.request(jsonResponseListener2, url, params, i, cuid);
    }

    /**
     * Same lazy holder idiom as in MusicPlayer: the instance is built once, on the first
     * getInstance call.
     */
    private static class SingletonHolder {
        static final SongRelatedRequestManager instance = new SongRelatedRequestManager();
    }


}
