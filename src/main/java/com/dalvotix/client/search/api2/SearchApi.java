/*
 * Sends the search page's requests: searches for songs, song lists, albums and musicians, an
 * overall search, and a portrait lookup by uid. Each method joins a base URL with its own path and
 * fills an ordered parameter map. It then passes the map and URL through
 * UrlSigner.passThroughParams and hands the result to HttpRequestHelper.request, together with the
 * caller's listener, requestId and query. Results therefore come back through the listener, not as
 * a return value. The single instance holds no state, so the calls can be made in any order.
 */
package com.dalvotix.client.search.api2;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.UrlSigner;
import com.dalvotix.client.ApiUrls;

import java.util.LinkedHashMap;

/**
 * 搜索页面对应的接口
 */
public class SearchApi {
    private SearchApi() {
    }

    public static SearchApi getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The holder class is loaded only on the first getInstance call, so the instance is created
     * lazily, and JVM class initialisation creates it once even across threads.
     */
    private static class SingletonHolder {
        static final SearchApi instance = new SearchApi();
    }

    /**
     * Sends six parameters in the order k, t, filterType, pn, ps, sortType, each int as its
     * decimal text; for example, pn 3 and ps 20 go out as "3" and "20".
     */
    public void searchSongs(String keyword, int type, int filterType, int pn, int ps, int sortType, JsonResponseListener2 listener, int requestId, String query) {
        String relativePath = "go/search";
        String url = ApiUrls.apiBaseUrl + relativePath;
        // LinkedHashMap keeps insertion order, so the parameters reach passThroughParams in the
        // order they are put.
        LinkedHashMap<String, String> pm = new LinkedHashMap<>();
        pm.put("k", keyword);
        pm.put("t", String.valueOf(type));
        pm.put("filterType", String.valueOf(filterType));
        pm.put("pn", String.valueOf(pn));
        pm.put("ps", String.valueOf(ps));
        pm.put("sortType", String.valueOf(sortType));

        HttpRequestHelper.request(listener, url, UrlSigner.passThroughParams(pm, url), requestId, query);

    }

    public void searchSonglists(String keyword, int pn, int ps, JsonResponseListener2 listener, int requestId, String query) {
        String relativePath = "go/searchSonglists";
        String url = ApiUrls.apiBaseUrl + relativePath;
        LinkedHashMap<String, String> pm = new LinkedHashMap<>();
        pm.put("k", keyword);
        pm.put("pn", String.valueOf(pn));
        pm.put("ps", String.valueOf(ps));

        HttpRequestHelper.request(listener, url, UrlSigner.passThroughParams(pm, url), requestId, query);
    }

    public void searchAlbums(String keyword, int pn, int ps, JsonResponseListener2 listener, int requestId, String query) {
        String relativePath = "go/searchAlbums";
        String url = ApiUrls.apiBaseUrl + relativePath;
        LinkedHashMap<String, String> pm = new LinkedHashMap<>();
        pm.put("k", keyword);
        pm.put("pn", String.valueOf(pn));
        pm.put("ps", String.valueOf(ps));

        HttpRequestHelper.request(listener, url, UrlSigner.passThroughParams(pm, url), requestId, query);

    }

    public void searchMusicians(String keyword, int pn, int ps, JsonResponseListener2 listener, int requestId, String query) {
        String relativePath = "go/searchMusicians";
        String url = ApiUrls.apiBaseUrl + relativePath;
        LinkedHashMap<String, String> pm = new LinkedHashMap<>();
        pm.put("k", keyword);
        pm.put("pn", String.valueOf(pn));
        pm.put("ps", String.valueOf(ps));

        HttpRequestHelper.request(listener, url, UrlSigner.passThroughParams(pm, url), requestId, query);
    }

    /**
     * ps 不会发送给服务端
     */
    public void searchOverall(String keyword, int pn, int ps, JsonResponseListener2 listener, int requestId, String query) {
        String relativePath = "go/searchOverall";
        String url = ApiUrls.apiBaseUrl + relativePath;
        LinkedHashMap<String, String> pm = new LinkedHashMap<>();
        pm.put("k", keyword);
        pm.put("pn", String.valueOf(pn));

        HttpRequestHelper.request(listener, url, UrlSigner.passThroughParams(pm, url), requestId, query);
    }


    /**
     * 请求头像接口
     */
    public void loadPortrait(String uid, JsonResponseListener2 listener, int requestId, String query) {
        String relativePath = "getPortrait";
        // Unlike the search calls, this one is built on ApiUrls.apiGoUrl, its path has no go/
        // prefix, and it sends only uid.
        String url = ApiUrls.apiGoUrl + relativePath;
        LinkedHashMap<String, String> pm = new LinkedHashMap<>();
        pm.put("uid", uid);

        HttpRequestHelper.request(listener, url, UrlSigner.passThroughParams(pm, url), requestId, query);
    }



}
