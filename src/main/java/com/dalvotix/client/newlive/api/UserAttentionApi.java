/*
 * A lazily created singleton that asks the server about the attention relation between two users.
 * requestAttention sends uid and fuid to the getUserAttention endpoint, and the JSON reply goes to
 * the given listener under the caller's request code and tag.
 */
package com.dalvotix.client.newlive.api;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.ApiUrls;

import java.util.LinkedHashMap;

public class UserAttentionApi{
    public static UserAttentionApi getInstance(){
        return SingletonHolder.INSTANCE;
    }

    public void requestAttention(String uid, String fuid, JsonResponseListener2 listener, int requestCode, String tag){
        String url = ApiUrls.apiGoUrl + "getUserAttention";
        // LinkedHashMap keeps the parameters in insertion order, uid before fuid.
        LinkedHashMap<String,String> params = new LinkedHashMap<>();
        params.put("uid", uid);
        params.put("fuid", fuid);
        HttpRequestHelper.request(listener, url, params, requestCode, tag);
    }
    /**
     * The holder class is initialized by the JVM only when getInstance first reads INSTANCE.
     */
    private static class SingletonHolder{
        final static UserAttentionApi INSTANCE = new UserAttentionApi();
    }
}
