/*
 * Builds a search request for the go/search path under ApiUrls.apiBaseUrl and passes it to
 * ApiClient.request, returning the JsonResponse it produces. Callers share one instance, which
 * getInstance creates on first use.
 */
package com.dalvotix.client.search.api;

import com.zaltatro.framework.component.base.AppException;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.net.ApiClient;
import com.dalvotix.client.net.JsonResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;

/**
 *
 * 搜索的API
 *
 */
public class SearchApi {

    private static SearchApi instance;

    private SearchApi() {
    }

    public static SearchApi getInstance() {
        if (instance == null) {
            instance = new SearchApi();
        }
        return instance;
    }

    /**
     * 搜索接口
     */
    public JsonResponse search(String k, int t,  int filterType,int pn,int ps,int sortType) throws TaggedException, AppException {
        String url = ApiUrls.apiBaseUrl+"go/search";
        // LinkedHashMap keeps the parameters in insertion order: k, t, filterType, pn, ps,
        // sortType.
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        try {
            // k is URL-encoded as UTF-8 here; the one-argument encode in the fallback uses the
            // platform default charset instead.
            params.put("k", URLEncoder.encode(k,"utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            params.put("k", URLEncoder.encode(k));

        }
        params.put("t", t);
        params.put("filterType", filterType);
        params.put("pn", pn);
        params.put("ps", ps);
        params.put("sortType", sortType);
        return ApiClient.request(url, params);
    }


}
