/*
 * Sends one musician search request, combining the caller's keyword, sign and paging with fixed
 * filter values. It goes through HttpRequestHelper.get.
 */
package com.dalvotix.client.find.FriendsRelationship.api;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.ApiUrls;

import java.util.LinkedHashMap;

public class MusicianSearchApi {
    private MusicianSearchApi() {
    }

    public static MusicianSearchApi getInstance() {
        return MusicianSearchApi.SingletonHolder.INSTANCE;
    }

    public void searchMusician(String sign, String k, int pageNumber, int pageSize, int requestId, String tag, JsonResponseListener2 listener) {
        String url = ApiUrls.apiBaseUrl + "go/searchmusician";
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        // A null k or sign is put as-is; nothing here validates them.
        map.put("k", k);
        map.put("sign", sign);
        // t, filterType and sortType are always 2, 0 and 0. Only k, sign, pn and ps vary with the
        // caller.
        map.put("t", String.valueOf(2));
        map.put("filterType", String.valueOf(0));
        map.put("pn", String.valueOf(pageNumber));
        map.put("ps", String.valueOf(pageSize));
        map.put("sortType", String.valueOf(0));
        HttpRequestHelper.get(listener, url, map, requestId, tag);
    }

    private static class SingletonHolder {
        static final MusicianSearchApi INSTANCE = new MusicianSearchApi();
    }
}
