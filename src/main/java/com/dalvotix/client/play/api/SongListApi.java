/*
 * Requests recommended song lists related to a song through the shared RequestSender, with the
 * response delivered to the listener under requestCode. The class is a lazily created singleton
 * with no state of its own.
 */
package com.dalvotix.client.play.api;

import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.RequestSender;
import com.dalvotix.client.AppConfig;
import com.dalvotix.client.model.Song;

import java.util.HashMap;
import java.util.Map;

public class SongListApi {

    private SongListApi() {

    }

    public static SongListApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final SongListApi INSTANCE = new SongListApi();
    }


    public void getSongListRecommend(JsonResponseListener listener, Song song, int requestCode, String from) {
        String url = AppConfig.baseUrl + "songlist/songlistrecommend";
        // A plain HashMap does not keep the order in which the parameters were put.
        Map<String, String> params = new HashMap<>();
        // With a null song, the request carries only the version parameter, with no song id or
        // kind.
        if (song != null) {
            params.put("songId", String.valueOf(song.getId()));
            params.put("songKind", String.valueOf(song.getType()));
        }
        params.put("version", "6.9.72");
        RequestSender.send(listener, url, params, requestCode, from);
    }

}
