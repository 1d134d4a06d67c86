/*
 * Builds the query parameters for the activity-list endpoints and hands them to HttpRequestHelper,
 * which delivers the reply to the caller's listener under the given request code and tag. Three
 * methods share one path under ApiUrls.webBaseUrl. They differ only in extra parameters and, for
 * the cached variant, in which helper call they use. The V2 method targets a separate fixed host
 * with pi/ps paging, and the class itself is a stateless singleton.
 */
package com.dalvotix.client.active.logic;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.ApiUrls;

import java.util.LinkedHashMap;

public class ActiveApi
{
    private ActiveApi() {

    }

    /**
     * Holder idiom: INSTANCE is created when the JVM first initialises Holder on the first
     * getInstance call, which is thread-safe without explicit locking.
     */
    private static class Holder {
        static final ActiveApi INSTANCE = new ActiveApi();
    }

    public static ActiveApi getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Plain page/pageSize query with no status parameter.
     */
    public void getActiveList(JsonResponseListener2 listener, int requestCode, int page, int pageSize, String tag) {
        String url = ApiUrls.webBaseUrl + "subject/api/activity/getList";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // LinkedHashMap keeps keys in put order, so page precedes pageSize in the map handed to
        // the helper.
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));
        HttpRequestHelper.request(listener, url, params, requestCode, tag);

    }

    public void getFinishedList(JsonResponseListener2 listener, int requestCode, int page, int pageSize, String tag) {
        String url = ApiUrls.webBaseUrl + "subject/api/activity/getList";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));
        // Same request as getActiveList plus status, sent as the string "2".
        params.put("status", String.valueOf(2));
        HttpRequestHelper.request(listener, url, params, requestCode, tag);
    }

    public void getCachedActiveList(JsonResponseListener2 listener, JsonResponseListener jsonListener, int requestCode, int page, int pageSize, String tag) {
        String url = ApiUrls.webBaseUrl + "subject/api/activity/getList";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));
        // cache is sent as the string "true", and getWithCache receives both listener types, the
        // JsonResponseListener alongside the usual JsonResponseListener2.
        params.put("cache", String.valueOf(true));
        HttpRequestHelper.getWithCache(listener, jsonListener,url, params, requestCode, tag);
    }


    //活动列表
    public void getActiveListV2(JsonResponseListener2 listener, int requestCode, int pi, int ps, String tag ) {
        // Uses pi and ps in place of page and pageSize, and goes through request as getActiveList
        // does.
        String url = "https://events.example/event/list";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("pi", String.valueOf(pi));
        params.put("ps", String.valueOf(ps));
        HttpRequestHelper.request(listener,url,params,requestCode,tag);
    }


}
