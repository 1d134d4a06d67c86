/*
 * Two methods call the public Weibo friendships endpoints directly, using an access token, a uid
 * and cursor paging. The other two call the app's own FriendsChain list and SaveFriends endpoints.
 * All four only build ordered parameter maps and hand them to HttpRequestHelper with the caller's
 * listener.
 */
package com.dalvotix.client.find.FriendsRelationship.api;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.ApiUrls;

import java.util.LinkedHashMap;

public class WeiboFriendsApi {
    private WeiboFriendsApi() {
    }

    public static WeiboFriendsApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * cursor and count are passed through unchecked. The caller supplies the cursor for each
     * following page.
     */
    public void getWeiboFriends(String accessToken, String uid, int cursor, int count, int requestId, String tag, JsonResponseListener2 listener) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("access_token", accessToken);
        map.put("uid", uid);
        map.put("cursor", String.valueOf(cursor));
        map.put("count", String.valueOf(count));
        HttpRequestHelper.get(listener, "https://api.weibo.com/2/friendships/friends.json", map, requestId, tag);
    }

    public void getWeiboFollowers(String accessToken, String uid, int cursor, int count, int requestId, String tag, JsonResponseListener2 listener) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("access_token", accessToken);
        map.put("uid", uid);
        map.put("cursor", String.valueOf(cursor));
        map.put("count", String.valueOf(count));
        // This request passes an extra trailing argument, 3, to HttpRequestHelper.get, which the
        // friends request does not.
        HttpRequestHelper.get(listener, "https://api.weibo.com/2/friendships/followers.json", map, requestId, tag, 3);
    }

    /**
     * This endpoint names its page key "page", not "pageindex", and takes type as a string that is
     * put even when null.
     */
    public void getFriendsList(String sign, String type, int pageIndex, int pageSize, int requestId, String tag, JsonResponseListener2 listener) {
        String url = ApiUrls.apiBaseUrl + "FriendsChain/list";
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("sign", sign);
        map.put("page", String.valueOf(pageIndex));
        map.put("pageSize", String.valueOf(pageSize));
        map.put("type", type);
        HttpRequestHelper.get(listener, url, map, requestId, tag);
    }

    /**
     * requestId comes before type here, and both are ints, so swapped arguments still compile. A
     * null sign is omitted. The request goes through HttpRequestHelper.request.
     */
    public void saveFriends(String sign, String friends, int requestId, int type, String tag, JsonResponseListener2 listener) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        String url = ApiUrls.apiBaseUrl + "FriendsChain/SaveFriends";
        if (sign != null) {
            map.put("sign", sign);
        }
        map.put("friends", friends);
        map.put("type", String.valueOf(type));
        HttpRequestHelper.request(listener, url, map, requestId, tag);
    }

    private static class SingletonHolder {
        static final WeiboFriendsApi INSTANCE = new WeiboFriendsApi();
    }
}
