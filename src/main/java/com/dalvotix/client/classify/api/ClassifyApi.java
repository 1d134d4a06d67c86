/*
 * Builds the network requests behind the classification screens and hands each one to
 * HttpRequestHelper. The caller's listener, tag and what are passed through unchanged. Most
 * methods put their query parameters into an insertion-ordered map and send it next to a URL built
 * from ApiUrls.apiBaseUrl. The style endpoints and the bz song list instead sign the URL with
 * UrlSigner and send no separate parameter map. The two WithCallback variants go through
 * requestWithCache and take a second JsonResponseListener, while the other methods use plain
 * request. There is one shared instance, obtained through getInstance.
 */
package com.dalvotix.client.classify.api;

import android.text.TextUtils;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.UrlSigner;
import com.dalvotix.client.ApiUrls;

import java.util.LinkedHashMap;
import java.util.Map;

public class ClassifyApi {

    /**
     * Private, so the holder's static field is the only instance.
     */
    private ClassifyApi() {
    }

    public static ClassifyApi getInstance() {
        // The holder class is loaded on the first getInstance call, so the instance is created
        // lazily, and the JVM's class-initialization rules make this work across threads.
        return SingletonHolder.instance;
    }

    public void fetchStyles(JsonResponseListener2 listener, int tag, String what) {
        // The URL is signed with no JSON parameters, and a null parameter map is passed along.
        String url = UrlSigner.signUrlWithJson("https://sla.example/song/v1/getstyles", null);
        HttpRequestHelper.request(listener, url, null, tag, what);
    }

    public void fetchStylesWithCallback(JsonResponseListener2 listener, JsonResponseListener callback, int tag,
                                        String what) {
        String url = UrlSigner.signUrlWithJson("https://sla.example/song/v1/getstyles", null);
        // Same signed URL as fetchStyles, but sent through requestWithCache together with the
        // extra callback.
        HttpRequestHelper.requestWithCache(listener, callback, url, null, tag, what);
    }

    public void fetchSongsByStyleWithCallback(JsonResponseListener2 jsonResponseListener,
                                              JsonResponseListener jsonResponseListener2, String style, int sort, int tag, String what) {
        String url = ApiUrls.apiBaseUrl + "song/getsongs";
        // LinkedHashMap iterates in insertion order, so the parameters come out as style, then
        // sort.
        Map<String, String> filedPairs = new LinkedHashMap<String, String>();
        filedPairs.put("style", style);
        filedPairs.put("sort", String.valueOf(sort));
        // Same parameters as fetchSongsByStyle; only the helper call differs, adding the second
        // listener through requestWithCache.
        HttpRequestHelper.requestWithCache(jsonResponseListener, jsonResponseListener2, url, filedPairs, tag, what);
    }

    public void fetchSongsByStyle(JsonResponseListener2 listener, String style, int sort, int tag, String what) {
        String url = ApiUrls.apiBaseUrl + "song/getsongs";
        Map<String, String> filedPairs = new LinkedHashMap<String, String>();
        filedPairs.put("style", style);
        filedPairs.put("sort", String.valueOf(sort));
        HttpRequestHelper.request(listener, url, filedPairs, tag, what);
    }

    public void fetchAdvert(JsonResponseListener2 listener, int advertId, int tag, String what) {
        String url = ApiUrls.apiBaseUrl + "other/getAdvert";
        Map<String, String> filedPairs = new LinkedHashMap<String, String>();
        // The int advertId is sent as its decimal string.
        filedPairs.put("advert_id", String.valueOf(advertId));
        HttpRequestHelper.request(listener, url, filedPairs, tag, what);
    }

    public void fetchNewestSongs(JsonResponseListener2 listener, String style, int page, int tag, String what) {
        String url = ApiUrls.apiBaseUrl + "song/getsongsnewest";
        Map<String, String> filedPairs = new LinkedHashMap<String, String>();
        filedPairs.put("style", style);
        // The page is sent as its decimal string; the numbering base comes from the server and is
        // not set here.
        filedPairs.put("page", String.valueOf(page));
        HttpRequestHelper.request(listener, url, filedPairs, tag, what);
    }

    public void fetchRecommendedSongLists(JsonResponseListener2 listener, String style, int page, int tag,
                                          String what) {
        String url = ApiUrls.apiBaseUrl + "songlist/webrecommendnew";
        Map<String, String> filedPairs = new LinkedHashMap<String, String>();
        // This endpoint uses the short keys "s" and "p", and always adds apiVersion "1".
        filedPairs.put("s", style);
        filedPairs.put("p", String.valueOf(page));
        filedPairs.put("apiVersion", "1");
        HttpRequestHelper.request(listener, url, filedPairs, tag, what);
    }

    public void fetchStyleSongLists(JsonResponseListener2 listener, String style, int sort, int tag, String what) {
        String url = ApiUrls.apiBaseUrl + "songlist/stylesonglists";
        Map<String, String> filedPairs = new LinkedHashMap<String, String>();
        filedPairs.put("style", style);
        filedPairs.put("sort", String.valueOf(sort));
        HttpRequestHelper.request(listener, url, filedPairs, tag, what);
    }

    public void fetchStyleMusicians(JsonResponseListener2 listener, String style, int sort, int page, int tag,
                                    String what) {
        String url = ApiUrls.apiBaseUrl + "musician/stylemusicians";
        Map<String, String> filedPairs = new LinkedHashMap<String, String>();
        filedPairs.put("style", style);
        filedPairs.put("sort", String.valueOf(sort));
        // The sort and page values are both sent as decimal strings, in the order style, sort,
        // page.
        filedPairs.put("page", String.valueOf(page));
        HttpRequestHelper.request(listener, url, filedPairs, tag, what);
    }

    public void fetchStyleRank(JsonResponseListener2 listener, String style, int tag, String what) {
        String url = ApiUrls.apiBaseUrl + "rank/stylerank";
        Map<String, String> filedPairs = new LinkedHashMap<String, String>();
        filedPairs.put("style", style);
        HttpRequestHelper.request(listener, url, filedPairs, tag, what);
    }

    public void fetchRecommendAreaSongs(JsonResponseListener2 listener, int page, int num, int tag, String what) {
        String url = ApiUrls.apiBaseUrl + "song/ListOfSongRecommendArea";
        Map<String, String> filedPairs = new LinkedHashMap<String, String>();
        filedPairs.put("page", String.valueOf(page));
        // The num argument is sent under the key pageSize.
        filedPairs.put("pageSize", String.valueOf(num));
        HttpRequestHelper.request(listener, url, filedPairs, tag, what);
    }

    // bz 分区相关api
    public void fetchBzSongList(JsonResponseListener2 listener, String style, int page, String sort,
                                int tag, String what) {
        // This endpoint sits under slaBaseUrl rather than apiBaseUrl.
        String url = ApiUrls.slaBaseUrl + "song/v1/bz_song_list";

        Map<String, String> filedPairs = new LinkedHashMap<String, String>();
        // TextUtils.isEmpty is true for both null and "", so style and sort are left out in either
        // case, while page is always sent and page_size is always 20.
        if (!TextUtils.isEmpty(style)) {
            filedPairs.put("style", style);
        }
        if (!TextUtils.isEmpty(sort)) {
            filedPairs.put("sort", sort);
        }

        filedPairs.put("page", String.valueOf(page));
        filedPairs.put("page_size", "20");

        // The parameters go into the signed URL and the parameter map is passed as null, so they
        // are not sent a second time.
        HttpRequestHelper.request(listener, UrlSigner.signUrlWithParams(url, filedPairs), null, tag, what);
    }

    public void fetchBzStyles(JsonResponseListener2 listener, int tag,
                              String what) {
        // Follows the fetchStyles pattern, a signed URL with no parameters, but built on
        // slaBaseUrl.
        String url = UrlSigner.signUrlWithJson(ApiUrls.slaBaseUrl + "song/v1/bz_styles", null);
        HttpRequestHelper.request(listener, url, null, tag, what);
    }

    /**
     * Holds the single instance, which is created when this class is first loaded.
     */
    private static class SingletonHolder {
        static final ClassifyApi instance = new ClassifyApi();
    }
}
