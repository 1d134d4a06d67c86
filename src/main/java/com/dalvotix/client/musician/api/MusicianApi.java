/*
 * Wraps the musician-review endpoints as one-way requests. Each method joins a path to
 * ApiUrls.apiBaseUrl, fills an insertion-ordered parameter map and hands it to
 * HttpRequestHelper.request. The result reaches the caller's JsonResponseListener2 along with the
 * caller's int code and TAG. One shared instance is reached through getInstance.
 */
package com.dalvotix.client.musician.api;

import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.myhome.UserApi;
import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;

import java.util.LinkedHashMap;

public class MusicianApi {

    /**
     * The nested holder class is initialised on the first call, which gives a lazily created
     * instance guarded by the JVM's class-initialisation locking.
     */
    public static MusicianApi getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        static final MusicianApi instance = new MusicianApi();
    }

    //获取已审核的音乐人申请
    public void getAuditedCandidate(int times, String TAG, JsonResponseListener2 listener) {
        String url = ApiUrls.apiBaseUrl + "Musician/GetAuditedCandidate";
        // The map stays empty, so this endpoint is called without form parameters.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        HttpRequestHelper.request(listener, url, map, times, TAG);
    }

    //根据userid 获取备选人信息
    public void getPassCandidate(int times, String TAG, JsonResponseListener2 listener) {
        String url = ApiUrls.apiBaseUrl + "Musician/GetPassCandidate";
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        // The candidate is always the signed-in user read from UserApi, not a method argument; for
        // example, user 42 sends candidateID=42.
        map.put("candidateID", String.valueOf(UserApi.getUserId()));
        HttpRequestHelper.request(listener, url, map, times, TAG);
    }

    public void getRemaining(int times, String TAG, JsonResponseListener2 listener) {
        String url = ApiUrls.apiBaseUrl + "Musician/GetRemaining";
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        HttpRequestHelper.request(listener, url, map,times,TAG);
    }

    public void report(int times, int page,int userId, String TAG, JsonResponseListener2 listener) {
        String url = ApiUrls.apiBaseUrl + "musician/report";
        LinkedHashMap<String,String> map = new LinkedHashMap<>();
        map.put("page",String.valueOf(page));
        map.put("userId",String.valueOf(userId));
        HttpRequestHelper.request(listener,url,map,times,TAG);
    }

    /**
     * 音乐人审核
     */
    public void auditCandidate(int userId, String content, int rejectReason, int actType, int taskCode, String TAG, JsonResponseListener2 listener) {
        String url = ApiUrls.apiBaseUrl + "Musician/AuditCandidate";
        LinkedHashMap<String,String> map = new LinkedHashMap<>();
        // userId is sent as candidateID and content as comment. The response comes back tagged
        // with taskCode rather than a times count.
        map.put("candidateID",String.valueOf(userId));
        map.put("rejectReason",String.valueOf(rejectReason));
        map.put("actType",String.valueOf(actType));
        map.put("comment",content);
        HttpRequestHelper.request(listener,url,map,taskCode,TAG);
    }
}
