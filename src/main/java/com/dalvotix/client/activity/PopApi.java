/*
 * Builds request parameters for four endpoints and hands them to HttpRequestHelper, which reports
 * back to the caller's JsonResponseListener2 under the given actionId and tag. One lazily created
 * instance is reached through getInstance. Two methods go through HttpRequestHelper.request and
 * two through HttpRequestHelper.get. Parameters sit in a LinkedHashMap, so they keep insertion
 * order.
 */
package com.dalvotix.client.activity;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.ums.util.DeviceIdProvider;

import java.util.LinkedHashMap;

public class PopApi {
    public static PopApi getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Holder idiom: the JVM initializes this nested class only when getInstance first touches it,
     * which gives lazy, thread-safe creation without locking.
     */
    private static class InstanceHolder {
        static final PopApi instance = new PopApi();
    }

    public void postOtherPop(JsonResponseListener2 listener, int actionId, String tag) {
        String url = ApiUrls.apiBaseUrl + "other/Pop";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // userId is sent only when logged in, so a guest's request carries an empty parameter map.
        if (MyApplication.getInstance().isLogin) {
            params.put("userId", String.valueOf(UserApi.getUserId()));
        }
        HttpRequestHelper.request(listener, url, params, actionId, tag);
    }

    public void postRecommendSongs(JsonResponseListener2 listener, int userId, int actionId, String tag) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("user_id", String.valueOf(userId));
        HttpRequestHelper.request(listener, "https://api.example/recommend/songs", params, actionId, tag);
    }

    public void postJuvenileMode(JsonResponseListener2 listener, int actionId, String tag) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("device_id", DeviceIdProvider.getDeviceId(MyApplication.getContext()));
        if (MyApplication.getInstance().isLogin) {
            params.put("user_id", String.valueOf(UserApi.getUserId()));
        } else {
            params.put("user_id", String.valueOf(0));
        }
        HttpRequestHelper.get(listener, "https://api.example/user/get_juvenile_mode", params, actionId, tag);
    }

    public void postPlatConfig(JsonResponseListener2 listener, int actionId, String tag) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("plat", "1");
        HttpRequestHelper.get(listener, ApiUrls.slaBaseUrl, params, actionId, tag);
    }
}
