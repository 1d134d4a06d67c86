/*
 * Builds the HTTP requests for channel data: the channel list, a channel's songs, like, unlike,
 * is-liked, and lookup by ID. Each method appends its path to ApiUrls.apiBaseUrl and puts its
 * parameters in a LinkedHashMap, so they keep insertion order. It then hands the listener, request
 * code and tag to HttpRequestHelper. Only the channel list goes through requestWithCache and takes
 * a second listener. A single shared instance is reached through getInstance.
 */
package com.dalvotix.client.channal.subscribe;

import android.net.Uri;
import android.text.TextUtils;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.ApiUrls;

import java.util.LinkedHashMap;

public class ChannelApi {
    private ChannelApi() {

    }

    private static class Holder {
        /**
         * Built when Holder is first loaded, which happens on the first getInstance call, so the
         * JVM's class initialization creates it once and only when it is needed.
         */
        static final ChannelApi instance = new ChannelApi();
    }

    public static ChannelApi getInstance() {
        return Holder.instance;
    }


    /**
     * 获取频道列表
     *
     * @param requestCode     请求标志码
     * @param limit           最大条数
     * @param offset          偏移量
     * @param sign            登录签名
     */
    public void requestChannelList(JsonResponseListener2 channelListener, JsonResponseListener listener, int requestCode, int limit, int offset, String sign, int sid, String tag) {
        String url = ApiUrls.apiBaseUrl + "channel/channel";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("limit", String.valueOf(limit));
        params.put("offset", String.valueOf(offset));
        // A null or empty sign leaves the parameter out entirely, which is how ChannelListTask
        // asks for the list. A sign that is present is URL-decoded before it goes into the map.
        if (!TextUtils.isEmpty(sign)) params.put("sign", Uri.decode(sign));
        params.put("sid", String.valueOf(sid));

        // Unlike the other requests, this one uses requestWithCache and passes both listeners.
        // Both list tasks in this package pass null for listener.
        HttpRequestHelper.requestWithCache(channelListener, listener, url, params, requestCode, tag);
    }

    public void requestChannelSongs(JsonResponseListener2 channelListener, int requestCode, int limit, int offset, String channelId, String tag) {
        String url = ApiUrls.apiBaseUrl + "channel/song";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("limit", String.valueOf(limit));
        params.put("offset", String.valueOf(offset));
        // The channel ID goes out as cid, the same key the like requests use.
        params.put("cid", channelId);
        HttpRequestHelper.request(channelListener, url, params, requestCode, tag);
    }

    /**
     * Like, unlike and is-liked differ only in their path. Each one sends cid and the URL-decoded
     * sign.
     */
    public void requestLike(JsonResponseListener2 channelListener, int requestCode, String sign, String cId, String tag) {
        String url = ApiUrls.apiBaseUrl + "channel/like";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("cid", cId);
        params.put("sign", Uri.decode(sign));
        HttpRequestHelper.request(channelListener, url, params, requestCode, tag);
    }
    public void requestUnlike(JsonResponseListener2 channelListener, int requestCode, String sign, String cId, String tag) {
        String url = ApiUrls.apiBaseUrl + "channel/likecancel";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("cid", cId);
        params.put("sign", Uri.decode(sign));
        HttpRequestHelper.request(channelListener, url, params, requestCode, tag);
    }
    public void requestIsLiked(JsonResponseListener2 channelListener, int requestCode, String sign, String cId, String tag) {
        String url = ApiUrls.apiBaseUrl + "channel/islike";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("cid", cId);
        params.put("sign", Uri.decode(sign));
        HttpRequestHelper.request(channelListener, url, params, requestCode, tag);
    }

    public void requestChannelById(JsonResponseListener2 channelListener, int requestCode, String id, String tag) {
        String url = ApiUrls.apiBaseUrl + "channel/findchannelbyid";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // This lookup sends the ID under id rather than cid and carries no sign.
        params.put("id", id);
        HttpRequestHelper.request(channelListener, url, params, requestCode, tag);
    }
}
