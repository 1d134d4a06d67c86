/*
 * Builds the parameter maps for the task and level endpoints and hands them to RequestSender with
 * the caller's listener, request code and tag. A single shared instance is created lazily by the
 * nested holder.
 */
package com.dalvotix.client.doki.net;

import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.RequestSender;
import com.dalvotix.client.AppConfig;
import com.dalvotix.client.ums.request.crypto.HashUtil;

import java.util.LinkedHashMap;

public class DokiTaskApi {

    /**
     * Holder idiom: the JVM initialises INSTANCE once, on the first getInstance call, with
     * class-loading synchronisation.
     */
    private static class DokiTaskApiHolder {
        static final DokiTaskApi INSTANCE = new DokiTaskApi();
    }

    public static DokiTaskApi getInstance() {
        return DokiTaskApiHolder.INSTANCE;
    }

    public void requestTask(JsonResponseListener listener, int userId, int taskId, int what, String tag) {
        String url = AppConfig.BASE_URL + "user/DokiTask";
        LinkedHashMap<String, String> param = new LinkedHashMap<>();
        param.put("musicanId", String.valueOf(userId));
        param.put("taskId", String.valueOf(taskId));
        // The token hashes taskId, userId and the suffix dotask joined with no separator, so
        // taskId 5 and userId 123 hash the text 5123dotask.
        param.put("token", String.valueOf(HashUtil.hash(taskId + "" + userId + "dotask")));
        RequestSender.send(listener, url, param, what, tag);
    }
    /**
     * Unlike requestTask, no token is sent; what comes back with the reply so that
     * DokiLevelRequest can route it.
     */
    public void requestLevel(JsonResponseListener listener,int userId,int what, String tag){
        String url = AppConfig.BASE_URL + "user/DokiLevel";
        LinkedHashMap<String, String> param = new LinkedHashMap<>();
        param.put("musicanId", String.valueOf(userId));
        RequestSender.send(listener, url, param, what, tag);
    }
}
