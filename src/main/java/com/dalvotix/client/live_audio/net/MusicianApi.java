/*
 * Two server calls about the logged-in user's musician standing. Both read the login sign from the
 * application context, URL-decode it and send it as the only parameter.
 */
package com.dalvotix.client.live_audio.net;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.myhome.UserApi;

import java.net.URLDecoder;
import java.util.LinkedHashMap;

public class MusicianApi {
    private static MusicianApi instance;

    private MusicianApi() {
    }

    /**
     * Creates the shared instance on first use. The method is synchronized so that concurrent
     * first calls create only one instance.
     */
    public static synchronized MusicianApi getInstance() {
        if (instance == null) {
            instance = new MusicianApi();
        }
        return instance;
    }


    public void checkMusician(int what, String tag, JsonResponseListener2 listener) {
        String url = ApiUrls.apiBaseUrl + "user/checkMusician";
        LinkedHashMap map = new LinkedHashMap();
        String loginSign = UserApi.getLoginSign(MyApplication.getContext());
        map.put("sign", URLDecoder.decode(loginSign));
        // Sent through HttpRequestHelper.request, while getMusician uses HttpRequestHelper.get
        // instead. The response goes to the listener under the given request code.
        HttpRequestHelper.request(listener, url, map, what, tag);
    }

    public void getMusician(int what, String tag, JsonResponseListener2 listener) {
        String url = ApiUrls.apiBaseUrl + "user/musician";
        LinkedHashMap map = new LinkedHashMap();
        String loginSign = UserApi.getLoginSign(MyApplication.getContext());
        map.put("sign", URLDecoder.decode(loginSign));
        HttpRequestHelper.get(listener, url, map, what, tag);
    }


}
