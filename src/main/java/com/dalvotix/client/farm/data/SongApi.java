package com.dalvotix.client.farm.data;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.ApiUrls;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Song requests of the recommendation (farm) pages.
 */
public class SongApi {

    private SongApi() {
    }

    public static SongApi getInstance() {
        return SongApiHolder.instance;
    }

    /**
     * One page of the recommended songs (song/ListOfSongRecommendArea, page and pageSize).
     */
    public void requestRecommandSongsPage(int requestCode, int page, int pageSize, String tag, JsonResponseListener2 listener) {
        String url = ApiUrls.apiBaseUrl + "song/ListOfSongRecommendArea";
        Map<String, String> params = new LinkedHashMap<>();
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));
        HttpRequestHelper.request(listener, url, params, requestCode, tag);
    }

    private static class SongApiHolder {
        private static final SongApi instance = new SongApi();
    }
}
