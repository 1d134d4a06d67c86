package com.dalvotix.client.farm.data;

import com.jalratia.wsing.json.JsonResponseListener;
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

    /**
     * One page of the MVs of a category (mv/list), sorted by orderType. The last good answer,
     * when there is one, first goes to cacheListener.
     */
    public void requestMvList(int requestCode, int categoryId, int orderType, int pageNo, int pageSize, int mvTag, int loadType,
                              String tag, JsonResponseListener2 listener, JsonResponseListener cacheListener) {
        String url = ApiUrls.apiBaseUrl + "mv/list";
        Map<String, String> params = new LinkedHashMap<>();
        params.put("categoryId", String.valueOf(categoryId));
        params.put("sortType", String.valueOf(orderType));
        params.put("pageIndex", String.valueOf(pageNo));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("tag", String.valueOf(mvTag));
        params.put("loadType", String.valueOf(loadType));
        HttpRequestHelper.requestWithCache(listener, cacheListener, url, params, requestCode, tag);
    }

    private static class SongApiHolder {
        private static final SongApi instance = new SongApi();
    }
}
