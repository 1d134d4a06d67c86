/*
 * Builds parameter maps for the FriendsChain endpoints under ApiUrls.apiBaseUrl and passes them,
 * with the caller's listener, request id and tag, to HttpRequestHelper. No method waits for or
 * parses a response. Each call fills a fresh LinkedHashMap, so parameters keep their insertion
 * order and calls share no state.
 */
package com.dalvotix.client.find.FriendsRelationship.api;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.myhome.UserApi;

import java.util.LinkedHashMap;

public class FriendsChainApi {
    private FriendsChainApi() {
    }

    /**
     * Returns the single instance. The JVM initializes SingletonHolder on the first call, so the
     * instance is created lazily and only once, even with concurrent callers.
     */
    public static FriendsChainApi getInstance() {
        return FriendsChainApi.SingletonHolder.INSTANCE;
    }

    /**
     * A null sign is left out of the map rather than sent. The page keys are spelled "pageSize"
     * and "pageindex" exactly as sent, and pageIndex and pageSize are not checked, so zero or
     * negative values go through unchanged.
     */
    public void loadRecommendNew(String sign, int pageIndex, int pageSize, JsonResponseListener2 listener, int requestId, String tag) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        String url = ApiUrls.apiBaseUrl + "FriendsChain/RecommendNew";
        if (sign != null) {
            map.put("sign", sign);
        }

        map.put("pageSize", String.valueOf(pageSize));
        map.put("pageindex", String.valueOf(pageIndex));
        HttpRequestHelper.get(listener, url, map, requestId, tag);
    }

    public void inviteReward(JsonResponseListener2 listener, int requestId, String tag) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        String url = ApiUrls.apiBaseUrl + "FriendsChain/InviteReward";
        // Unlike the other methods, this one reads the sign from the logged-in state through
        // UserApi. Callers pass no sign, and whatever UserApi returns is put, null included.
        map.put("sign", UserApi.getLoginSign(MyApplication.getContext()));
        HttpRequestHelper.get(listener, url, map, requestId, tag);
    }

    public void getMsg(String sign, JsonResponseListener2 listener, int requestId, String tag) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        String url = ApiUrls.apiBaseUrl + "FriendsChain/GetMsg";
        if (sign != null) {
            map.put("sign", sign);
        }
        HttpRequestHelper.get(listener, url, map, requestId, tag);
    }

    public void bindWeibo(String sign, String weiboUid, String weiboName, String weiboToken, JsonResponseListener2 listener, int requestId, String tag) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        String url = ApiUrls.apiBaseUrl + "FriendsChain/BindWeibo";
        // All four values are put unconditionally, nulls included, and the Weibo token travels
        // under the key "command".
        map.put("sign", sign);
        map.put("openid", weiboUid);
        map.put("openName", weiboName);
        map.put("command", weiboToken);
        HttpRequestHelper.get(listener, url, map, requestId, tag);
    }

    public void checkWeibo(String sign, String openid, JsonResponseListener2 listener, int requestId, String tag) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        String url = ApiUrls.apiBaseUrl + "FriendsChain/CheckWeibo";
        map.put("sign", sign);
        map.put("openid", openid);
        HttpRequestHelper.get(listener, url, map, requestId, tag);
    }

    public void newUserRcm(String sign, JsonResponseListener2 listener, int requestId, String tag) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        String url = ApiUrls.apiBaseUrl + "FriendsChain/NewUserRcm";
        if (sign != null) {
            map.put("sign", sign);
        }
        // This call goes through HttpRequestHelper.request rather than get.
        HttpRequestHelper.request(listener, url, map, requestId, tag);
    }

    private static class SingletonHolder {
        static final FriendsChainApi INSTANCE = new FriendsChainApi();
    }
}
