/*
 * Builds and sends the video-recording HTTP requests through one shared instance. Each request
 * method joins ApiUrls.apiBaseUrl with an endpoint path and fills an insertion-ordered parameter
 * map. It then hands the listener, URL, map, an int request code and a hash or tag string to
 * HttpRequestHelper, and the response arrives only through the listener. The check-shoot-status
 * request also attaches the stored login sign, which is read and URL-decoded at call time.
 */
package com.dalvotix.client.videorecord.api;

import android.text.TextUtils;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.myhome.UserApi;

import java.net.URLDecoder;
import java.util.LinkedHashMap;

public class VideoRecordApi {
    private VideoRecordApi() {
    }

    /**
     * The holder class is initialised on first use, so the JVM's class-initialisation rules create
     * the single instance lazily and only once.
     */
    public static VideoRecordApi getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The page argument goes to HttpRequestHelper as the request code, not as a query parameter;
     * mvId is the only parameter sent.
     */
    public void requestShootTogetherDetail(JsonResponseListener2 l, int page, int mvId,String hash) {
        String API_URL = ApiUrls.apiBaseUrl + "mv/ShootTogetherDetail";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("mvId", String.valueOf(mvId));
        HttpRequestHelper.request(l, API_URL, params, page, hash);
    }

    /**
     * Here what is the request code, while page travels in the parameters, which are built with
     * cache set to false.
     */
    public void requestRecommendOfDay(JsonResponseListener2 l, int what, int page, int pageSize, int type,String hash) {
        String API_URL = ApiUrls.apiBaseUrl + "mv/RecommendOfDay";
        LinkedHashMap<String, String> params = buildRecommendParams(page, pageSize, type, false);
        HttpRequestHelper.request(l, API_URL, params, what, hash);
    }

    /**
     * Insertion order is kept, so the map always holds page, pageSize, type and cache in that
     * order, each as a string; cache becomes "true" or "false".
     */
    public LinkedHashMap<String, String> buildRecommendParams(int page, int pageSize, int type, boolean cache) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("type", String.valueOf(type));
        params.put("cache", String.valueOf(cache));
        return params;
    }

    public void requestRecommendOfDayCached(JsonResponseListener2 jsonResponseListener2, JsonResponseListener jsonResponseListener, int what, int page,
                                            int pageSize,String tag) {
        String API_URL = ApiUrls.apiBaseUrl + "mv/RecommendOfDay";
        // This variant fixes type at 1 and cache at true, and uses the cache-aware helper with two
        // listeners and a tag instead of a hash.
        LinkedHashMap<String, String> params = buildRecommendParams(page, pageSize, 1, true);
        HttpRequestHelper.requestWithCache(jsonResponseListener2, jsonResponseListener, API_URL, params, what, tag);
    }

    public void requestAdvert(JsonResponseListener2 l, int page,String hash) {
        String API_URL = ApiUrls.apiBaseUrl + "other/getAdvert";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        String advertId = "45";
        params.put("advert_id", advertId);
        HttpRequestHelper.request(l, API_URL, params, page, hash);
    }

    public void requestMutiVideo(JsonResponseListener2 l, int page,String hash) {
        String API_URL = ApiUrls.apiBaseUrl + "mv/MutiVideo";
        HttpRequestHelper.request(l, API_URL, new LinkedHashMap<String, String>(), page, hash);
    }

    public void requestOriginMv(JsonResponseListener2 l, int page, int mvId, int gridId, String hash) {
        String API_URL = ApiUrls.apiBaseUrl + "mv/OriginMv";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("mvId", String.valueOf(mvId));
        params.put("grid_id", String.valueOf(gridId));
        HttpRequestHelper.request(l, API_URL, params, page, hash);
    }

    public void requestCheckShootStatus(JsonResponseListener2 jsonResponseListener2, int page,String hash) {
        String API_URL = ApiUrls.apiBaseUrl+"mv/CheckShootStatus";
        LinkedHashMap<String,String> params = new LinkedHashMap<>();
        // The sign is read again on each call; when no login sign is stored, an empty string is
        // sent.
        params.put("sign",String.valueOf(getSign()));
        params.put("from","UploadVideo");
        HttpRequestHelper.request(jsonResponseListener2, API_URL, params, page, hash);
    }

    private static String getSign() {
        String sign = UserApi.getLoginSign(MyApplication.getContext());
        if (!TextUtils.isEmpty(sign)) {
            return URLDecoder.decode(sign);
        }
        return "";
    }

    private static class InstanceHolder {
        final static VideoRecordApi INSTANCE = new VideoRecordApi();
    }
}
