package com.dalvotix.client.live_audio.api;

import android.text.TextUtils;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.ApiUrls;

import java.net.URLDecoder;
import java.util.LinkedHashMap;

/**
 * Requests of the audio live part that other screens share: live users, a room's info, follow and
 * unfollow, friend removal, like and collect status. Each answer goes to the listener with the
 * given what and tag.
 */
public class LiveAudioApi {
    private static LiveAudioApi instance;

    private LiveAudioApi() {
    }

    public static synchronized LiveAudioApi getInstance() {
        if (instance == null) {
            instance = new LiveAudioApi();
        }
        return instance;
    }

    private static String decode(String sign) {
        return TextUtils.isEmpty(sign) ? "" : URLDecoder.decode(sign);
    }

    /** One page of the users now live. */
    public void getLiveUsers(String page, String userId, int what, String tag, JsonResponseListener2 listener) {
        String url = ApiUrls.apiBaseUrl + "live/users";
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("page", page);
        map.put("userId", userId);
        HttpRequestHelper.get(listener, url, map, what, tag);
    }

    /** The info of one audio live room. */
    public void getRoomInfo(String roomId, String sign, int what, String tag, JsonResponseListener2 listener) {
        String url = ApiUrls.apiBaseUrl + "live/room/info";
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("roomId", roomId);
        map.put("sign", decode(sign));
        HttpRequestHelper.get(listener, url, map, what, tag);
    }

    public void follow(String followUserId, String sign, int what, String tag, JsonResponseListener2 listener) {
        String url = ApiUrls.apiBaseUrl + "follow/create";
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("sign", decode(sign));
        map.put("followuserid", followUserId);
        HttpRequestHelper.request(listener, url, map, what, tag);
    }

    public void unfollow(String followUserId, String sign, int what, String tag, JsonResponseListener2 listener) {
        String url = ApiUrls.apiBaseUrl + "follow/delete";
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("sign", decode(sign));
        map.put("followuserid", followUserId);
        HttpRequestHelper.request(listener, url, map, what, tag);
    }

    public void deleteFriend(String friendUserId, String sign, int what, String tag, JsonResponseListener2 listener) {
        String url = ApiUrls.apiBaseUrl + "friend/delete";
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("sign", decode(sign));
        map.put("frienduserid", friendUserId);
        HttpRequestHelper.request(listener, url, map, what, tag);
    }

    /** Whether the user liked the item with this id. */
    public void requestLikeStatus(String id, String userId, int what, String tag, JsonResponseListener2 listener) {
        String url = ApiUrls.apiBaseUrl + "like/status";
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("id", id);
        map.put("userId", userId);
        HttpRequestHelper.get(listener, url, map, what, tag);
    }

    /** Whether the user collected the item with this id. */
    public void requestCollectStatus(String id, String userId, int what, String tag, JsonResponseListener2 listener) {
        String url = ApiUrls.apiBaseUrl + "collect/status";
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("id", id);
        map.put("userId", userId);
        HttpRequestHelper.get(listener, url, map, what, tag);
    }

    /** A live audio request of the given type for the user. */
    public void request(String type, String userId, int what, String tag, JsonResponseListener2 listener) {
        String url = ApiUrls.apiBaseUrl + "live/audio";
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("type", type);
        map.put("userId", userId);
        HttpRequestHelper.request(listener, url, map, what, tag);
    }
}
