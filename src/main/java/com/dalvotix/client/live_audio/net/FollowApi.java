/*
 * Sends follow-related requests to the server: unfollow, follow, batch follow, a wealth lookup and
 * a user bill query. Each call builds a URL from ApiUrls.apiBaseUrl and an ordered parameter map,
 * then hands both to HttpRequestHelper with the caller's request code and tag. The three follow
 * calls wrap the caller's listener. The caller always hears the response first, and only a reply
 * whose success flag is true starts the local follow-up step.
 */
package com.dalvotix.client.live_audio.net;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.push.WsingPushManager;
import com.dalvotix.client.service.BackgroundSerivce;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import org.json.JSONObject;

public class FollowApi {
    private static FollowApi instance;

    private FollowApi() {
    }

    /**
     * Creates the shared instance on first use. The method is synchronized so that two threads
     * cannot both see null and create two instances.
     */
    public static synchronized FollowApi getInstance() {
        if (instance == null) {
            instance = new FollowApi();
        }
        return instance;
    }

    public void deleteFollow(final String userId, String sign, int what, String tag, final JsonResponseListener2 listener) {
        String url = ApiUrls.apiBaseUrl + "follow/delete";
        LinkedHashMap map = new LinkedHashMap();
        // The stored login sign is URL-decoded before it is sent, using the one-argument decode
        // and so the platform default charset.
        map.put("sign", URLDecoder.decode(sign));
        map.put("followuserid", userId);
        HttpRequestHelper.request(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json, int type) {
                listener.onResponseJson(json, type);
                // optBoolean gives false when the key is missing, so a reply without a success
                // flag skips the background step.
                if (!json.optBoolean("success")) {
                    return;
                }
                // After a confirmed unfollow, a background service is started with the removed
                // user id.
                BackgroundSerivce.startDeleteUser(MyApplication.getContext(), userId);

            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int type) {
                listener.onErrorResponse(volleyError, type);
            }
        }, url, map, what, tag);
    }

    public void createFollow(final String userId, String sign, int what, String tag, final JsonResponseListener2 listener) {
        String url = ApiUrls.apiBaseUrl + "follow/create";
        LinkedHashMap map = new LinkedHashMap();
        map.put("sign", URLDecoder.decode(sign));
        map.put("followuserid", userId);
        HttpRequestHelper.request(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json, int type) {
                listener.onResponseJson(json, type);
                if (!json.optBoolean("success")) {
                    return;
                }
                // After a confirmed follow, a background service is started with the newly
                // followed user id.
                BackgroundSerivce.startAddUser(MyApplication.getContext(), userId);
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int type) {
                listener.onErrorResponse(volleyError, type);
            }
        }, url, map, what, tag);
    }

    public void batchFollow(final String userIds, String sign, int what, String tag, final JsonResponseListener2 listener) {
        String url = ApiUrls.apiBaseUrl + "FriendsChain/MutiAttent";
        LinkedHashMap map = new LinkedHashMap();
        map.put("sign", URLDecoder.decode(sign));
        map.put("userids", userIds);
        HttpRequestHelper.request(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json, int type) {
                listener.onResponseJson(json, type);
                if (!json.optBoolean("success")) {
                    return;
                }
                // userIds is a comma-separated list. For example, "12,34,12" splits into three
                // entries, and the LinkedHashSet keeps {12, 34} in first-seen order; that set is
                // passed to the push manager as tags.
                String[] split = userIds.split(",");
                if (split != null && split.length > 0) {
                    LinkedHashSet set = new LinkedHashSet(Arrays.asList(split));
                    if (set.size() > 0) {
                        WsingPushManager.getInstance().onTagsSet(MyApplication.getContext(), set);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int type) {
                listener.onErrorResponse(volleyError, type);
            }
        }, url, map, what, tag);
    }


    public void showWealth( String sign, int what, String tag, JsonResponseListener2 listener) {
        String url = ApiUrls.apiBaseUrl + "wealth/show";
        LinkedHashMap map = new LinkedHashMap();
        // A null or empty sign becomes an empty string, so URLDecoder.decode is never handed null,
        // which would throw.
        if (TextUtils.isEmpty(sign)) {
            sign = "";
        }
        map.put("sign", URLDecoder.decode(sign));
        map.put("userId", String.valueOf(UserApi.getUserId()));
        HttpRequestHelper.request(listener, url, map, what, tag);
    }

    public void queryUserBill(int what, String tag, JsonResponseListener2 listener) {
        // No parameters are sent. The cast gives the null argument the Map type, and the caller's
        // listener receives the raw response.
        HttpRequestHelper.request(listener, ApiUrls.apiBaseUrl+ "musician/UserBillInfo", (Map)null, what, tag);
    }



}
