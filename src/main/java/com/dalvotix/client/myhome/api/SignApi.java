/*
 * Sends a re-sign request for a given date, authenticated by the stored login sign, through the
 * shared singleton.
 */
package com.dalvotix.client.myhome.api;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.myhome.UserApi;

import java.net.URLDecoder;
import java.util.LinkedHashMap;

public class SignApi {
    private SignApi() {
    }

    public static SignApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void reSign(String date,int requestCode,String tag, JsonResponseListener2 jsonResponseListener2) {
        String url = ApiUrls.apiBaseUrl + "Sign/ReSign";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // The login sign is read from the application context on every call, so the latest stored
        // value is used. It is URL-decoded before sending, so "%2F" becomes "/" and "+" becomes a
        // space.
        params.put("sign", URLDecoder.decode(UserApi.getLoginSign(MyApplication.getContext())));
        params.put("date",date);
        HttpRequestHelper.request(jsonResponseListener2, url, params,requestCode,tag);
    }

    private static class SingletonHolder{
        private static final SignApi INSTANCE = new SignApi();
    }
}
