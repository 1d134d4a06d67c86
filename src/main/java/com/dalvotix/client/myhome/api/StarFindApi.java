/*
 * Wraps three star-find calls: an unfiltered query, the user's own cards by page, and a paged
 * list. The list can be narrowed by a home flag and an optional time window. Each call builds its
 * own map and hands it to HttpRequestHelper.request through the shared singleton.
 */
package com.dalvotix.client.myhome.api;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.ApiUrls;

import java.util.LinkedHashMap;

public class StarFindApi {

    private StarFindApi() {
    }

    public static StarFindApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void getStarFind(int requestCode,String tag, JsonResponseListener2 jsonResponseListener) {
        String url = ApiUrls.apiBaseUrl + "user/StarFind";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // No parameters are sent for this call.
        HttpRequestHelper.request(jsonResponseListener, url, params,requestCode,tag);
    }

    public void getMyStarFindCards(int page,int requestCode,String tag, JsonResponseListener2 jsonResponseListener) {
        String url = ApiUrls.apiBaseUrl + "user/MyStarFindCards";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("page", String.valueOf(page));
        HttpRequestHelper.request(jsonResponseListener, url, params,requestCode,tag);
    }

    public void getStarFindList(boolean isLast,int page,long startTime,long endTime,int requestCode,String tag, JsonResponseListener2 jsonResponseListener) {
        String url = ApiUrls.apiBaseUrl + "user/StarFindList";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // isLast is turned into the "home" flag: true sends "1" and false sends "0".
        params.put("home", String.valueOf(isLast ? 1: 0));
        params.put("page", String.valueOf(page));
        // A time of zero leaves its key out, so a one-sided window is possible: startTime 1000
        // with endTime 0 sends only startTime=1000. The values are sent as raw long digits; their
        // unit is not set here.
        if (startTime != 0) params.put("startTime", String.valueOf(startTime));
        if (endTime != 0) params.put("endTime", String.valueOf(endTime));
        HttpRequestHelper.request(jsonResponseListener, url, params,requestCode,tag);
    }

    private static class SingletonHolder{
        private static final StarFindApi INSTANCE = new StarFindApi();
    }
}
