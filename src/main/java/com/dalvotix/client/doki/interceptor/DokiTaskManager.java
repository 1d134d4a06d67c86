/*
 * Sends two requests from one shared instance that holds no state: one runs a task with a token
 * made from the task and musician ids, and the other fetches level data. Both go through
 * HttpRequestHelper.request. Unlike DokiRankManager, both methods take the listener as their first
 * argument.
 */
package com.dalvotix.client.doki.interceptor;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.ums.request.crypto.HashUtil;

import java.util.LinkedHashMap;

public class DokiTaskManager {

    public static DokiTaskManager getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        static final DokiTaskManager instance = new DokiTaskManager();
    }

    /**
     * 执行doki任务
     */
    public void requestDokiTask(JsonResponseListener2 requestListener,
                                int musicianId, int taskId, int requestType, String tag) {
        String url = ApiUrls.apiBaseUrl + "user/DokiTask";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("musicanId", String.valueOf(musicianId));
        params.put("taskId", String.valueOf(taskId));
        // The hash input is taskId, then musicianId, then the fixed suffix dotask, joined with no
        // separator. So taskId 7 and musicianId 1234 hash "71234dotask", while swapping them gives
        // "12347dotask" and a different token.
        params.put("token", String.valueOf(HashUtil.hash(
                String.valueOf(taskId) + String.valueOf(musicianId) + "dotask"
        )));
        // requestType goes in the slot where DokiRankManager passes its requestCode.
        HttpRequestHelper.request(
                requestListener,
                url, params,
                requestType,
                tag);
    }

    /**
     * 获取成长值等级
     */
    public void requestDokiLevel(JsonResponseListener2 requestListener,
                                 int musicianId, int requestType, String tag) {
        String url = ApiUrls.apiBaseUrl + "user/DokiLevel";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("musicanId", String.valueOf(musicianId));
        HttpRequestHelper.request(
                requestListener,
                url, params,
                requestType,
                tag);
    }
}
