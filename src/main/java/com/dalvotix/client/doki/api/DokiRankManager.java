/*
 * Builds and sends the rank, tag, tag-set, sign and top-list share requests from one shared
 * instance that holds no state. Each method appends a fixed path under user/ to
 * ApiUrls.apiBaseUrl. It then fills an insertion-ordered LinkedHashMap with string forms of its
 * int arguments and passes the map, the caller's listener, request code and tag to
 * HttpRequestHelper. Nothing is returned: replies reach the caller only through the
 * JsonResponseListener2, and the request code and tag are passed on unchanged so the caller can
 * tell replies apart. The first four methods go through HttpRequestHelper.get and the two top-list
 * share methods through HttpRequestHelper.request.
 */
package com.dalvotix.client.doki.api;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.ApiUrls;

import java.util.LinkedHashMap;

public class DokiRankManager {

    /**
     * Returns the single instance held by InstanceHolder. The JVM creates it on the first call,
     * and class initialization is thread-safe, so concurrent first calls still see one object.
     */
    public static DokiRankManager getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        static final DokiRankManager instance = new DokiRankManager();
    }

    /**
     *  获取榜单列表
     */
    public void requestRank(int musicianId, int requestCode, String tag,
                            JsonResponseListener2 requestListener) {
        // The path is appended with no separator, so apiBaseUrl must end with a slash for the URL
        // to be well formed.
        String url = ApiUrls.apiBaseUrl + "user/DokiRank";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // musicianId goes out as decimal text, so 1024 becomes "1024", and this endpoint sends it
        // under the key musicanId.
        params.put("musicanId", String.valueOf(musicianId));
        HttpRequestHelper.get(
                requestListener,
                url, params,
                requestCode,
                tag);
    }

    /**
     * 接口：Dokitag，按页请求
     */
    public void requestTag(int page, int musicianId, int requestCode, String tag,
                                  JsonResponseListener2 requestListener) {
        String url = ApiUrls.apiBaseUrl + "user/Dokitag";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("page", String.valueOf(page));
        // The page is put first and the musician id second, and the id goes under the key userId
        // here.
        params.put("userId", String.valueOf(musicianId));
        HttpRequestHelper.get(
                requestListener,
                url, params,
                requestCode,
                tag);
    }

    /**
     * 接口：Dokitagset
     */
    public void requestTagSet(int musicianId, int type, int requestCode, String tag,
                           JsonResponseListener2 requestListener) {
        String url = ApiUrls.apiBaseUrl + "user/Dokitagset";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("musicianId", String.valueOf(musicianId));
        // type is sent as given, with no range check, so any int, negative values included, is
        // passed on.
        params.put("type", String.valueOf(type));
        HttpRequestHelper.get(
                requestListener,
                url, params,
                requestCode,
                tag);
    }

    /**
     * 接口：dokisign
     */
    public void requestSign(int musicianId, int requestCode, String tag,
                              JsonResponseListener2 requestListener) {
        String url = ApiUrls.apiBaseUrl + "user/dokisign";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("musicianId", String.valueOf(musicianId));
        HttpRequestHelper.get(
                requestListener,
                url, params,
                requestCode,
                tag);
    }

    /**
     * 获取榜单分享奖励数据
     */
    public void requestTopListShareAward(int musicianId, int requestCode, String tag,
                            JsonResponseListener2 requestListener) {
        String url = ApiUrls.apiBaseUrl + "user/TopListShareAward";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("musicianId", String.valueOf(musicianId));
        HttpRequestHelper.request(
                requestListener,
                url, params,
                requestCode,
                tag);
    }

    /**
     * 获取榜单分享信息
     */
    public void requestTopListShare(int musicianId, int requestCode, String tag,
                                         JsonResponseListener2 requestListener) {
        String url = ApiUrls.apiBaseUrl + "user/TopListShare";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("musicianId", String.valueOf(musicianId));
        HttpRequestHelper.request(
                requestListener,
                url, params,
                requestCode,
                tag);
    }
}
