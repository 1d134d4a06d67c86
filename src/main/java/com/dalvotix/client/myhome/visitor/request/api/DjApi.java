/*
 * Wraps two requests for a user's DJ data. Each builds its URL from the shared API base and sends
 * the logged-in user's sign, URL-decoded. The response goes to the given listener under the given
 * postCode and tab.
 */
package com.dalvotix.client.myhome.visitor.request.api;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.myhome.UserApi;

import java.net.URLDecoder;
import java.util.LinkedHashMap;

public class DjApi {

    private static DjApi instance;

    private DjApi(){
    }
    /**
     * Lazily creates the single instance; synchronized so concurrent first calls create only one.
     */
    public static synchronized DjApi getInstance() {
        if(instance==null)
            instance=new DjApi();
        return instance;
    }

    /**
     * 获取用户DJ状态
     */
    public void loadDjInfo(int postCode,String tab,JsonResponseListener2 jsonResponseListener2){
        String url= ApiUrls.apiBaseUrl+"user/dj";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        String value=UserApi.getLoginSign(MyApplication.getContext());
        // The one-argument URLDecoder.decode uses the platform default charset, turns '+' into a
        // space, and throws IllegalArgumentException on a malformed percent sequence.
        params.put("sign", URLDecoder.decode(value));
        HttpRequestHelper.request(jsonResponseListener2,url, params, postCode, tab);
    }
    /**
     * 获取DJ的电台
     */
    public void loadDjPosts(int postCode,String tab,JsonResponseListener2 jsonResponseListener2){
        String url= ApiUrls.apiBaseUrl+"user/djpost";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        String value=UserApi.getLoginSign(MyApplication.getContext());
        params.put("sign", URLDecoder.decode(value));
        HttpRequestHelper.request(jsonResponseListener2,url, params, postCode, tab);
    }
}
