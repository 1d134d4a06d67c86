/*
 * Builds the combined search request: the caller's listener, key, type, filter, paging and sort
 * values are turned into a parameter map and sent to the "go/search" endpoint with the caller's
 * task code and tag.
 */
package com.dalvotix.client.find.release.search;

import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.RequestSender;
import com.dalvotix.client.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 搜索
 */

public class SearchApi {

    //内部类实现懒汉式单例模式
    private static class SingletonHolder {
        /**
         * The holder class is loaded only on the first getInstance call, and JVM class
         * initialization creates the instance exactly once even with concurrent callers.
         */
        static final SearchApi instance = new SearchApi();
    }

    public static SearchApi getInstance() {
        return SearchApi.SingletonHolder.instance;
    }

    /**
     * 综合接口搜索
     */
    public void search(JsonResponseListener btRequest, String key,
                       int black,int filterType, int Page, int rows, int sortType,
                       int taskCode, String tag) {

        String url = AppConfig.baseUrl + "go/search";

        Map<String, String> params = new HashMap<String, String>();
        // The endpoint uses short names: "k" carries the key, "t" the type value black, "pn" the
        // page number and "ps" the page size.
        params.put("k", key);
        params.put("t", String.valueOf(black));
        params.put("filterType", String.valueOf(filterType));
        params.put("pn", String.valueOf(Page));
        params.put("ps", String.valueOf(rows));
        params.put("sortType", String.valueOf(sortType));

        // The reply goes to the listener passed in, tagged with taskCode, so the caller tells its
        // requests apart by that code.
        RequestSender.send(btRequest, url, params, taskCode, tag);

    }

}
