/*
 * Builds a getUserAttention request from the live base URL with uid and fuid parameters and passes
 * it to RequestSender, which reports back to the caller's listener under the given request type
 * and tag. A single shared instance serves all callers.
 */
package com.dalvotix.client.newlive.attention;

import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.RequestSender;
import com.dalvotix.client.AppConfig;

import java.util.LinkedHashMap;

public class AttentionApi {

    public static AttentionApi getInstance(){
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder{
        static final AttentionApi INSTANCE = new AttentionApi();
    }

    /**
     * 获取用户关注信息
     */
    public void requestAttention(String mUid, String mFuid,
                                 JsonResponseListener listener, int requestType, String tag) {
        String mPath = AppConfig.LIVE_BASE_URL + "getUserAttention";
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("uid", mUid);
        map.put("fuid", mFuid);
        RequestSender.send(listener, mPath, map, requestType, tag);
    }

}
