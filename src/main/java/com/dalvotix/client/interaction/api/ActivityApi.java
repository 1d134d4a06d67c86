/*
 * Builds and sends requests about activities: listing released activities, a user's released or
 * joined activities, and whether a user may release one. Each method appends a fixed path to
 * ApiUrls.webBaseUrl and fills a LinkedHashMap of form fields. It then hands the map to
 * HttpRequestHelper.request with the caller's listener, requestId and url argument. Methods return
 * nothing; replies come back through the listener passed in. The class keeps no state beyond its
 * one shared instance, so calls may come in any order.
 */
package com.dalvotix.client.interaction.api;

import android.text.TextUtils;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.ApiUrls;

import java.util.LinkedHashMap;

/**
 * 活动相关
 */
public class ActivityApi {

    private ActivityApi() {
    }

    /**
     * The holder class is loaded, and the instance built, the first time getInstance reads it;
     * class initialisation runs once, so no lock is needed.
     */
    private static class SingletonHolder {
        static final ActivityApi instance = new ActivityApi();
    }

    public static ActivityApi getInstance() {
        return ActivityApi.SingletonHolder.instance;
    }

    /**
     * 获取发布的活动列表接口
     */
    public void getReleaseActivities(String keyWord, int pageIndex, int pageSize
            , int requestId, String url, JsonResponseListener2 listener) {
        String url1 = ApiUrls.webBaseUrl + "subject/api/activity/getReleaseActivityList";
        LinkedHashMap<String, String> postData = new LinkedHashMap<>();
        // A null or empty keyWord leaves the key out rather than sending an empty value; e.g.
        // keyWord "" with page 1 and size 20 sends only pageNum=1 and pagesize=20.
        if (!TextUtils.isEmpty(keyWord)) {
            postData.put("keyWord", keyWord);
        }
        // Page values go out as decimal strings with no range check, so zero or negative numbers
        // are sent as given.
        postData.put("pageNum", String.valueOf(pageIndex));
        postData.put("pagesize", String.valueOf(pageSize));
        HttpRequestHelper.request(listener, url1, postData, requestId, url);
    }

    /**
     * 获取用户已发布的活动列表
     */
    public void getUserReleaseActivities(String sign, int pageIndex, int pageSize
            , int requestId, String url, JsonResponseListener2 listener) {
        String url1 = ApiUrls.webBaseUrl + "subject/api/activity/getUserReleaseActivityList";
        LinkedHashMap<String, String> postData = new LinkedHashMap<>();
        // sign is put as passed, without the URL-decoding that DynamicApi applies to its signs.
        postData.put("sign", sign);
        postData.put("pageNum", String.valueOf(pageIndex));
        postData.put("pagesize", String.valueOf(pageSize));
        HttpRequestHelper.request(listener, url1, postData, requestId, url);
    }

    /**
     * 检查用户是否允许发布活动
     */
    public void checkUserCanRelease(String sign, int requestId, String url
            , JsonResponseListener2 listener) {
        String url1 = ApiUrls.webBaseUrl + "subject/api/activity/isUserCanReleaseActivity";
        LinkedHashMap<String, String> postData = new LinkedHashMap<>();
        postData.put("sign", sign);
        HttpRequestHelper.request(listener, url1, postData, requestId, url);
    }

    /**
     * 获取用户参与过的活动列表
     */
    public void getUserPartakeActivities(String sign, int page, int pageSize
            , String flag, int requestId, String url, JsonResponseListener2 listener) {
        String url1 = ApiUrls.webBaseUrl + "subject/api/activity/getUserPartakeActivityList";
        LinkedHashMap<String, String> postData = new LinkedHashMap<>();
        postData.put("sign", sign);
        postData.put("pageNum", String.valueOf(page));
        postData.put("pagesize", String.valueOf(pageSize));
        // flag is put as given, and LinkedHashMap accepts null, so a null flag is still added
        // under its key.
        postData.put("flag", flag);
        HttpRequestHelper.request(listener, url1, postData, requestId, url);
    }


}
