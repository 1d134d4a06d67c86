/*
 * Builds the HTTP requests for four album endpoints under ApiUrls.apiBaseUrl. Each method fills a
 * LinkedHashMap of query parameters, keeping insertion order. It then hands that map to
 * HttpRequestHelper with the caller's listener, request code and tag, so the reply reaches that
 * listener tagged with that code. The detail, songs and other-albums calls use get, while the
 * collect call uses request.
 */
package com.dalvotix.client.album.c;

import android.text.TextUtils;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.album.b.AlbumInfo;

import java.util.LinkedHashMap;

public class AlbumApi {
    /**
     * Holder-class idiom: the JVM creates INSTANCE on the first getInstance call, and class
     * initialisation makes that creation happen once, even across threads.
     */
    private static class InstanceHolder {
        private final static AlbumApi INSTANCE = new AlbumApi();
    }

    private AlbumApi() {
    }

    public static AlbumApi getInstance() {
        return AlbumApi.InstanceHolder.INSTANCE;
    }

    /**
     * Both ids are always sent, even when one is empty or 0, unlike requestSongs, which sends only
     * one.
     */
    public void requestDetail(JsonResponseListener2 listener, int requestCode, String idStr, int idInt, String tag) {
        String url = ApiUrls.apiBaseUrl + "songlist/AlbumDetail";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("albumId", String.valueOf(idInt));
        params.put("id", idStr);
        HttpRequestHelper.get(listener, url, params, requestCode, tag);
    }

    public void requestCollect(JsonResponseListener2 listener, int requestCode, AlbumInfo album, int isCollecting, String tag) {
        String url = ApiUrls.apiBaseUrl + "songlist/AlbumCollect";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("id", album.getAlbumCode());
        // For example, albumId 0 sends "0" and albumId 57 sends "1".
        params.put("isDigital", String.valueOf(album.getAlbumId() == 0 ? 0 : 1));
        // isCollecting is passed through unchanged; the caller picks the value.
        params.put("isCollect", String.valueOf(isCollecting));
        HttpRequestHelper.request(listener, url, params, requestCode, tag);
    }

    public void requestSongs(JsonResponseListener2 listener, int requestCode, String idStr, int idInt, int pageNumber, int pageSize, String tag) {
        String url = ApiUrls.apiBaseUrl + "songlist/AlbumSongs";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // The string id wins. idInt is sent only when idStr is null or "", which are the cases
        // where TextUtils.isEmpty returns true.
        if (!TextUtils.isEmpty(idStr))
            params.put("id", idStr);
        else
            params.put("albumId", String.valueOf(idInt));
        params.put("page", String.valueOf(pageNumber));
        // A pageSize of 0 or less leaves the parameter out; AlbumSongsRequest always passes 0.
        if (pageSize > 0)
            params.put("pageSize", String.valueOf(pageSize));
        HttpRequestHelper.get(listener, url, params, requestCode, tag);
    }

    public void requestOtherAlbums(JsonResponseListener2 listener, int requestCode, AlbumInfo album, int maxCount, String tag) {
        String url = ApiUrls.apiBaseUrl + "songlist/AlbumListOther";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("id", album.getAlbumCode());
        // Requires getAlbumUser to be non-null, which holds for albums built by
        // AlbumInfo.parseJson.
        params.put("userId", String.valueOf(album.getAlbumUser().getId()));
        params.put("limit", String.valueOf(maxCount));
        HttpRequestHelper.get(listener, url, params, requestCode, tag);
    }

}
