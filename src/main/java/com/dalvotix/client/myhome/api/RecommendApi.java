/*
 * Asks for songs recommended from a song card. Its one method sends songId, songType and type
 * through HttpRequestHelper.request, using the shared singleton.
 */
package com.dalvotix.client.myhome.api;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.ApiUrls;

import java.util.LinkedHashMap;

public class RecommendApi {
    public static RecommendApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void getRecommendSongByCard(int songId,String songType,int type,int requestCode,final String tag, JsonResponseListener2 jsonResponseListener2) {
        String url = ApiUrls.apiBaseUrl + "song/RecommandSongByCard";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("songId", String.valueOf(songId));
        // songType is sent as given, while songId and type are ints converted to decimal text, so
        // songId 88 becomes "88".
        params.put("songType",songType);
        params.put("type",String.valueOf(type));
        HttpRequestHelper.request(jsonResponseListener2, url, params, requestCode, tag);
    }

    private static class SingletonHolder{
        private static final RecommendApi INSTANCE = new RecommendApi();
    }
}
