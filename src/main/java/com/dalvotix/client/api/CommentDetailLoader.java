/*
 * Builds the FindComment request for a single comment. It joins ApiUrls.apiBaseUrl with the path,
 * then hands commentId, rootId and rootKind, together with the caller's method code and tag, to
 * HttpRequestHelper.request.
 */
package com.dalvotix.client.api;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.ApiUrls;

import java.util.LinkedHashMap;

public class CommentDetailLoader {
    private CommentDetailLoader(){

    }
    private static class SingletonHolder {
        static final CommentDetailLoader INSTANCE = new CommentDetailLoader();
    }

    public static CommentDetailLoader getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The LinkedHashMap keeps the three parameters in insertion order. The raw response goes
     * straight to the caller's listener, with no parsing here.
     */
    public void findComment(JsonResponseListener2 jsonResponseListener, int method, String commentId, String rootId, String rootKind, String tag) {
        String url = ApiUrls.apiBaseUrl+"comments/FindComment";
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();
        linkedHashMap.put("commentId",commentId);
        linkedHashMap.put("rootId",rootId);
        linkedHashMap.put("rootKind",rootKind);
        HttpRequestHelper.request(jsonResponseListener,url,linkedHashMap,method,tag);
    }

}
