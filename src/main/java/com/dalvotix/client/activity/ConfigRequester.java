/*
 * Builds request URLs for three endpoints under AppConfig.baseUrl and passes each one, with its
 * parameters, to RequestSender.send. The caller's JsonResponseListener, what and tag values are
 * handed through unchanged. One shared instance is reached through getInstance.
 */
package com.dalvotix.client.activity;

import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.RequestSender;
import com.dalvotix.client.AppConfig;

import java.util.LinkedHashMap;

public class ConfigRequester {

    /**
     * The JVM creates INSTANCE when this holder class is first used, which happens on the first
     * getInstance call, and class initialization makes that creation thread-safe.
     */
    private static class SingletonHolder {
        static final ConfigRequester INSTANCE = new ConfigRequester();
    }

    public static ConfigRequester getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void requestAppHomeConfig(JsonResponseListener listener, int what, String tag) {
        String url = AppConfig.baseUrl + "other/AppHomeConfig";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        RequestSender.send(listener, url, params, what, tag);
    }

    public void requestAuditorWindow(JsonResponseListener listener, int what, String tag) {
        String url = AppConfig.baseUrl + "Musician/AuditorWindow";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        RequestSender.send(listener, url, params, what, tag);
    }

    public void requestIcrKey(JsonResponseListener listener, String pic_url, int what, String tag) {
        String url = AppConfig.baseUrl + "other/IcrKey";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // The LinkedHashMap keeps insertion order, so the picture URL goes first under "id" and
        // the fixed type "2" follows.
        params.put("id", pic_url);
        params.put("type", "2");
        RequestSender.send(listener, url, params, what, tag);
    }

}
