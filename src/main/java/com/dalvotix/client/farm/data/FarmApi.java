package com.dalvotix.client.farm.data;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.ApiUrls;

import java.util.LinkedHashMap;

/**
 * Requests of the recommendation (farm) pages: advert banners by slot and the fixed copy lists
 * (id 30: MV categories, id 43: provinces and cities).
 */
public class FarmApi {

    private FarmApi() {
    }

    public static FarmApi getInstance() {
        return FarmApiHolder.instance;
    }

    /**
     * other/getAdvert for one advert slot. The last good answer, when there is one, first goes to
     * cacheListener.onResponse; the fresh answer then goes to listener.
     */
    public void requestAdvert(JsonResponseListener2 listener, JsonResponseListener cacheListener, int advertId, int requestCode, String tag) {
        String url = ApiUrls.apiBaseUrl + "other/getAdvert";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("advert_id", String.valueOf(advertId));
        HttpRequestHelper.requestWithCache(listener, cacheListener, url, params, requestCode, tag);
    }

    public void copySongListWithId30(JsonResponseListener2 listener, int requestCode, String tag) {
        copySongList(listener, 30, requestCode, tag);
    }

    public void copySongListWithId43(JsonResponseListener2 listener, int requestCode, String tag) {
        copySongList(listener, 43, requestCode, tag);
    }

    private void copySongList(JsonResponseListener2 listener, int id, int requestCode, String tag) {
        String url = ApiUrls.apiBaseUrl + "songlist/copy";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("id", String.valueOf(id));
        HttpRequestHelper.request(listener, url, params, requestCode, tag);
    }

    private static class FarmApiHolder {
        private static final FarmApi instance = new FarmApi();
    }
}
