/*
 * Builds album requests against four songlist endpoints under AppConfig.BASE_URL and hands them to
 * RequestSender. Each method fills a LinkedHashMap, which keeps parameters in insertion order, and
 * passes the caller's listener, request ID and tag through unchanged, so the listener tells
 * replies apart by that ID. Three calls go out through RequestSender.get; the collect call uses
 * RequestSender.send.
 */
package com.dalvotix.client.album.logic;

import android.text.TextUtils;

import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.RequestSender;
import com.dalvotix.client.AppConfig;
import com.dalvotix.client.album.entity.Album;

import java.util.LinkedHashMap;

public class AlbumApi {

    /**
     * The holder class is initialised on the first getInstance call, so the JVM creates the single
     * instance lazily and only once.
     */
    private static class SingletonHolder {
        static final AlbumApi instance = new AlbumApi();
    }

    private AlbumApi() {
    }

    public static AlbumApi getInstance() {
        return SingletonHolder.instance;
    }

    public void requestDetail(JsonResponseListener listener, int requestID, String id,int albumId, String tag) {
        String url = AppConfig.BASE_URL + "songlist/AlbumDetail";
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("albumId", String.valueOf(albumId));
        map.put("id",id);
        RequestSender.get(listener, url, map, requestID, tag);
    }

    public void requestSongs(JsonResponseListener listener, int requestID, String id, int brewAlbumId,int page,int pageSize, String tag) {
        String url = AppConfig.BASE_URL + "songlist/AlbumSongs";
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        // A non-empty id wins and albumId is then not sent; for example id "" with brewAlbumId 42
        // sends albumId=42.
        if (!TextUtils.isEmpty(id)) {
            map.put("id", id);
        }else{
            map.put("albumId", String.valueOf(brewAlbumId));
        }
        map.put("page",String.valueOf(page));
        // A pageSize of 0 or less is omitted entirely; AlbumSongsRequest always passes 0, so its
        // requests carry only page.
        if (pageSize>0){
            map.put("pageSize", String.valueOf(pageSize));
        }
        RequestSender.get(listener, url, map, requestID, tag);
    }

    public void requestCollect(JsonResponseListener listener, int requestID, Album album,int isCollect, String tag) {
        String url = AppConfig.BASE_URL + "songlist/AlbumCollect";
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("id", album.getId());
        // Derived from albumId: 0 sends "0", any other value such as 57 sends "1".
        map.put("isDigital", String.valueOf(album.getAlbumId()==0?0:1));
        map.put("isCollect", String.valueOf(isCollect));
        RequestSender.send(listener, url, map, requestID, tag);
    }

    public void requestOtherAlbums(JsonResponseListener listener, int requestID, Album album,int limit, String tag) {
        String url = AppConfig.BASE_URL + "songlist/AlbumListOther";
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("id", album.getId());
        // Needs album.getUser() to be non-null; albums built by Album.fromJson always have one.
        map.put("userId", String.valueOf(album.getUser().getId()));
        map.put("limit", String.valueOf(limit));
        RequestSender.get(listener, url, map, requestID, tag);
    }
}
