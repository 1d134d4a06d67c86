package com.dalvotix.client.localmusic.service;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.ums.util.DeviceIdProvider;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests to the Kugou services for Kugou songs: the singer's image, the lyric candidates of a
 * song and the download of one candidate. The answers reach the listener unchanged, under the
 * request code the caller gives.
 */
public class KugouApi {

    private static final String LYRIC_SEARCH_URL = "http://lyric-search.example/search";
    private static final String LYRIC_DOWNLOAD_URL = "http://lyrics.example/download";
    private static final String AUTHOR_IMAGE_URL = "http://image-service.example/container/v1/image";

    private static final KugouApi INSTANCE = new KugouApi();

    private KugouApi() {
    }

    public static KugouApi getInstance() {
        return INSTANCE;
    }

    /**
     * Posts the song's hash and name; the answer's data holds the author objects
     * (author_name, sizable_avatar, avatar).
     */
    public void requestAuthorImage(JsonResponseListener2 listener, Song song, int reqCode, String tag) throws JSONException {
        JSONObject body = new JSONObject();
        String mid = DeviceIdProvider.getDeviceId(MyApplication.getContext());
        body.put("appid", "YOUR_APP_ID");
        body.put("clientver", String.valueOf(610960));
        body.put("mid", mid);
        body.put("key", mid);
        body.put("author_image_type", "4,5");
        body.put("album_image_type", "-3");
        body.put("clienttime", String.valueOf(System.currentTimeMillis() / 1000));
        JSONObject item = new JSONObject();
        item.put("hash", song.getHash());
        item.put("filename", song.getSinger() + " - " + song.getName());
        JSONArray data = new JSONArray();
        data.put(item);
        body.put("data", data);
        HttpRequestHelper.postJson(listener, AUTHOR_IMAGE_URL, body, reqCode, tag);
    }

    /** Searches the lyric of a song by "singer - name", its hash and its duration. */
    public void requestLyricSearch(JsonResponseListener2 listener, Song song, boolean manual, int reqCode, String tag) {
        requestSongLyricSearch(listener, song.getSinger() + " - " + song.getName(), song.getDuration(),
                song.getHash(), manual, reqCode, tag);
    }

    /**
     * Searches by keyword ("singer-title"), duration and hash, in the order LyricSearchActivity
     * hands them to LyricSearcher. The answer holds status and a candidates array (id,
     * accesskey, ...). manual is sent as man=yes/no.
     */
    public void requestSongLyricSearch(JsonResponseListener2 listener, String name, long duration, String hash,
                                       boolean manual, int reqCode, String tag) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("ver", "1");
        params.put("client", "mobi");
        params.put("keyword", name);
        params.put("duration", String.valueOf(duration));
        params.put("hash", hash);
        params.put("man", manual ? "yes" : "no");
        HttpRequestHelper.get(listener, LYRIC_SEARCH_URL, params, reqCode, tag);
    }

    /** Downloads one candidate; the answer holds status, content and fmt. */
    public void requestLyricDownload(JsonResponseListener2 listener, String id, String accessKey, String fmt,
                                     int reqCode, String tag) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("ver", "1");
        params.put("client", "mobi");
        params.put("id", id);
        params.put("accesskey", accessKey);
        params.put("fmt", fmt);
        HttpRequestHelper.get(listener, LYRIC_DOWNLOAD_URL, params, reqCode, tag);
    }
}
