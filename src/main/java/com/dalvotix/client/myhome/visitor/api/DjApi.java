/*
 * Sends two signed requests for the current user to endpoints under AppConfig.baseUrl, one to
 * fetch and one to submit. Each method builds an ordered parameter map whose only entry is the
 * URL-decoded login sign, then passes it to RequestSender.send with the caller's tag, gsonTag and
 * callback. Callers reach both methods through one lazily created instance.
 */
package com.dalvotix.client.myhome.visitor.api;

import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.RequestSender;
import com.dalvotix.client.AppConfig;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.myhome.UserApi;

import java.net.URLDecoder;
import java.util.LinkedHashMap;

/**
 * 类的用途 Dj供应Api接口
 */
public class DjApi {
    private static DjApi instance;

    private DjApi() {
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized DjApi getInstance() {
        if (instance == null) {
        instance = new DjApi();
        }
        return instance;
    }


    /**
     * 获取Dj
     *
     * @param tag      int
     * @param gsonTag  String
     * @param callback JsonResponseListener
     */
    public void getDj(int tag, String gsonTag, JsonResponseListener callback) {
        String url = AppConfig.baseUrl + "user/dj";
        LinkedHashMap<String, String> pmap = new LinkedHashMap<>();
        String sign = UserApi.getLoginSign(MyApplication.getContext());
        // The stored sign is URL-decoded before it goes into the map; this overload of decode uses
        // the platform default charset.
        String decodeSign = URLDecoder.decode(sign);
        pmap.put("sign", decodeSign);
        RequestSender.send(callback, url, pmap, tag, gsonTag);
    }

    /**
     * 提交dj信息
     *
     * @param tag      int
     * @param gsonTag  String
     * @param callback JsonResponseListener
     */
    public void postDj(int tag, String gsonTag, JsonResponseListener callback) {
        String url = AppConfig.baseUrl + "user/djpost";
        LinkedHashMap<String, String> pmap = new LinkedHashMap<>();
        String sign = UserApi.getLoginSign(MyApplication.getContext());
        String decodeSign = URLDecoder.decode(sign);
        pmap.put("sign", decodeSign);
        // Differs from getDj only in the endpoint path, with the same send call and the same
        // single sign parameter.
        RequestSender.send(callback, url, pmap, tag, gsonTag);
    }


}
