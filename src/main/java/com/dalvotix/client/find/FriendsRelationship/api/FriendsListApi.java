/*
 * Sends paged list requests for two FriendsChain endpoints through HttpRequestHelper.get. Each
 * call builds its own ordered parameter map from the caller's sign and paging values, and the
 * single instance is reached through getInstance.
 */
package com.dalvotix.client.find.FriendsRelationship.api;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.ApiUrls;

import java.util.LinkedHashMap;

public class FriendsListApi {
    private FriendsListApi() {
    }

    public static FriendsListApi getInstance() {
        return FriendsListApi.SingletonHolder.INSTANCE;
    }

    public void getMusician(String sign, int page, int pageSize, int requestId, String tag, JsonResponseListener2 listener) {
        String url = ApiUrls.apiBaseUrl + "FriendsChain/GetMusician";
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        // The page-size key is all lowercase here but "pageSize" in getNewFriends. Each key is
        // sent exactly as written.
        map.put("pagesize", String.valueOf(pageSize));
        map.put("pageindex", String.valueOf(page));
        map.put("sign", sign);
        HttpRequestHelper.get(listener, url, map, requestId, tag);
    }

    public void getNewFriends(String sign, int page, int pageSize, int requestId, String tag, JsonResponseListener2 listener) {
        String url = ApiUrls.apiBaseUrl + "FriendsChain/GetNewFriends";
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        // The sign is put even when null. These methods do not skip it the way the optional-sign
        // methods in FriendsChainApi do.
        map.put("sign", sign);
        map.put("pageSize", String.valueOf(pageSize));
        map.put("pageindex", String.valueOf(page));
        HttpRequestHelper.get(listener, url, map, requestId, tag);
    }

    private static class SingletonHolder {
        static final FriendsListApi INSTANCE = new FriendsListApi();
    }
}
