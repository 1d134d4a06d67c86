package com.dalvotix.client.song;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.ApiUrls;

import java.util.LinkedHashMap;

/**
 * Song requests that are not tied to one screen.
 */
public class SongRequest {

    /** Asks for the songs whose ids are listed in ids (comma separated); the answer goes to listener under requestCode. */
    public static void requestSongList(String ids, JsonResponseListener2 listener, int requestCode, String tag) {
        String url = ApiUrls.apiBaseUrl + "song/getsongs";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("ids", ids);
        HttpRequestHelper.request(listener, url, params, requestCode, tag);
    }
}
