/*
 * Copies a fixed song list through songlist/copy. WealthBankApi.copySongList calls the same
 * endpoint but takes the list id from the caller.
 */
package com.dalvotix.client.myhome.api;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.ApiUrls;

import java.util.LinkedHashMap;

public class SongListCopyApi {
    private SongListCopyApi() {
    }

    public static SongListCopyApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void copySongListDefault(JsonResponseListener2 jsonResponseListener,int requestCode,String tag) {
        String url = ApiUrls.apiBaseUrl + "songlist/copy";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // The id is fixed, so this method copies the same list on every call.
        params.put("id", String.valueOf(4));
        HttpRequestHelper.request(jsonResponseListener,url,params,requestCode,tag);
    }

    private static class SingletonHolder{
        private static final SongListCopyApi INSTANCE = new SongListCopyApi();
    }
}
