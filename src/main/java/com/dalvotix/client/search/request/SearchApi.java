/*
 * Builds the search-related HTTP requests and hands each one to HttpRequestHelper along with the
 * caller's request id, tag and JSON listener. A single lazily created instance is shared, and
 * results come back only through the listener passed to each call.
 */
package com.dalvotix.client.search.request;

import android.net.Uri;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.ApiUrls;

import java.util.LinkedHashMap;
import java.util.Map;

public class SearchApi {

    private static SearchApi instance;

    private SearchApi() {
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public synchronized static SearchApi getInstance() {
        if (instance == null) {
            instance = new SearchApi();
        }
        return instance;
    }

    /**
     * 加载热搜词
     */
    public void loadHotWords(int requestId, String tag, JsonResponseListener2 listener) {
        String url = ApiUrls.apiGoUrl + "SearchsHotWords";
        // Hot words take no parameters, so a null map is sent.
        HttpRequestHelper.request(listener, url, (Map) null, requestId, tag);
    }

    /**
     * 联想搜索词条
     */
    public void quickSearch(String keyword, int requestId, String tag, JsonResponseListener2 listener) {
        String url = ApiUrls.apiGoUrl + "quicksearch";
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("keyword", keyword);
        HttpRequestHelper.request(listener, url, map, requestId, tag);
    }

    /**
     * 分类筛选
     */
    public void loadClassification(String type, String status, int page,
                                   int requestId, String tag, JsonResponseListener2 listener) {
        String url = ApiUrls.apiBaseUrl + "complex/classification";
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        // "全部" means no filter, so that parameter is left out; type and status must not be null
        // because equals is called on them.
        if (!type.equals("全部")) {
            map.put("style", type);
        }
        if (!status.equals("全部")) {
            map.put("identity", status);
        }
        map.put("page", String.valueOf(page));
        HttpRequestHelper.request(listener, url, map, requestId, tag);
    }

    /**
     * 扫码请求
     */
    public void searchByQrCode(int taskId, Uri uri, String activityTag,
                               JsonResponseListener2 listener) {
        LinkedHashMap map = new LinkedHashMap();
        // The scanned URI itself is the request URL, and its "code" query value is sent again as
        // qrCode; getQueryParameter gives null when the URI has no code.
        map.put("qrCode", uri.getQueryParameter("code"));
        HttpRequestHelper.request(listener, uri.toString(), map, taskId, activityTag);
    }


}
