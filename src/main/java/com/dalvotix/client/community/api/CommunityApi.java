package com.dalvotix.client.community.api;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.UrlSigner;
import com.dalvotix.client.ApiUrls;

import java.util.LinkedHashMap;

/**
 * The community's footprint endpoints (the users a member's pages were visited by). Each method
 * builds an ordered parameter map and hands it to HttpRequestHelper with the caller's request
 * code and tag, as CircleRequests does for the circle endpoints.
 */
public class CommunityApi {

    private static class SingletonHolder {
        static final CommunityApi instance = new CommunityApi();
    }

    public static CommunityApi getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 足迹列表: the answer's data holds curr_user and data_list.
     */
    public void getFootPrintList(int userId, int page, int pageSize, int requestCode, String tag, JsonResponseListener2 listener) {
        String url = ApiUrls.apiBaseUrl + "circle/circlemain?action=circle/footprint_list";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("user_id", String.valueOf(userId));
        params.put("page_index", String.valueOf(page));
        params.put("page_size", String.valueOf(pageSize));
        HttpRequestHelper.get(listener, url, UrlSigner.passThroughParams(params, url), requestCode, tag);
    }

    /**
     * 足迹数量: the answer's data is the count.
     */
    public void getFootPrintCount(int userId, int requestCode, String tag, JsonResponseListener2 listener) {
        String url = ApiUrls.apiBaseUrl + "circle/circlemain?action=circle/footprint_count";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("user_id", String.valueOf(userId));
        HttpRequestHelper.get(listener, url, UrlSigner.passThroughParams(params, url), requestCode, tag);
    }
}
