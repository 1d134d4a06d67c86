/*
 * Builds musician-center request URLs by appending a fixed path to ApiUrls.BASE_URL and passes
 * each one to HttpRequestHelper.request with no parameter map. The caller's listener gets the
 * reply together with the flag it supplied, so a single listener can tell the two requests apart.
 */
package com.dalvotix.client.myhome.musiciancenter.api;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.ApiUrls;

import java.util.Map;

public class MusicianCenterApi {

    private MusicianCenterApi() {

    }

    /**
     * The holder class loads only on the first getInstance call, so the single instance is created
     * then, and class initialisation ensures that concurrent first calls still see one object.
     */
    private static class SingletonHolder {
        static final MusicianCenterApi INSTANCE = new MusicianCenterApi();
    }

    public static MusicianCenterApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 音乐人信息
     */
    public void requestMusicianInfo(JsonResponseListener2 listener, int flag, String tag) {
        // The caller's flag and tag go through unchanged. The flag comes back with the response,
        // and the tag is whatever the caller uses to group its requests.
        String url = ApiUrls.BASE_URL + "user/getMusicianInfo";
        HttpRequestHelper.request(listener, url, (Map) null, flag, tag);
    }

    /**
     * 系统通知
     */
    public void requestSysNotice(JsonResponseListener2 listener, int flag, String tag) {
        String url = ApiUrls.BASE_URL + "message/sysnotice";
        HttpRequestHelper.request(listener, url, (Map) null, flag, tag);
    }

}
