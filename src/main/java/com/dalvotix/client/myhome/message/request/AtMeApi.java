/*
 * Requests the "@me" message list from message/atme through one lazily created shared instance.
 * The list position is sent as msgid with apiVersion 1.
 */
package com.dalvotix.client.myhome.message.request;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.ApiUrls;

import java.util.LinkedHashMap;

/**
 * Description: @我
 */

public class AtMeApi {

    //静态内部类的单例模式
    private static class AtMeApiHolder {
        static final AtMeApi instance = new AtMeApi();
    }

    public static AtMeApi getInstance() {
        return AtMeApi.AtMeApiHolder.instance;
    }

    public void getAtMe(int page, final int requestId, String url, JsonResponseListener2 listener) {
        String mUrl = ApiUrls.apiBaseUrl + "message/atme";
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        // The int named page is sent as the msgid parameter. The url argument is passed to
        // HttpRequestHelper as its tag.
        map.put("msgid", page + ""); //消息ID
        map.put("apiVersion", "1");
        HttpRequestHelper.request(listener, mUrl, map, requestId, url);
    }
}
