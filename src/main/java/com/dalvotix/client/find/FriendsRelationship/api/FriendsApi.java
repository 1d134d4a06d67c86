package com.dalvotix.client.find.FriendsRelationship.api;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.ApiUrls;

import java.util.LinkedHashMap;

/**
 * The FriendsChain endpoint that matches a microblog account with this app's users. Its answer's
 * data holds attenList, invite and friendsList.
 */
public class FriendsApi {
    private FriendsApi() {
    }

    public static FriendsApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void getSinaInfo(String accessToken, String code, int requestId, String tag, JsonResponseListener2 listener) {
        String url = ApiUrls.apiBaseUrl + "FriendsChain/GetSinaInfo";
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("accessToken", accessToken);
        map.put("code", code);
        HttpRequestHelper.get(listener, url, map, requestId, tag);
    }

    private static class SingletonHolder {
        static final FriendsApi INSTANCE = new FriendsApi();
    }
}
