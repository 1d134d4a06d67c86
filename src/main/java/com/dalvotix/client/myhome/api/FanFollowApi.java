/*
 * Fetches a page of fans or of followed users for the given userId. The endpoint is chosen by the
 * name string, and both endpoints get the same paging parameters through
 * HttpRequestHelper.request.
 */
package com.dalvotix.client.myhome.api;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.ApiUrls;

import java.util.LinkedHashMap;

public class FanFollowApi {
    private FanFollowApi() {
    }

    public static FanFollowApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * name must not be null, because equals is called on it directly.
     */
    public void getFanFollowList(int userId, int pageIndex,
                                 int pageSize,String name,int requestCode,String tag, JsonResponseListener2 jsonResponseListener) {
        // "listfanss" selects fans/list and "listfriends" selects follow/list. Any other name
        // leaves url as the empty string, and that string is still passed to request.
        String url = "";
        if(name.equals("listfanss")) url = ApiUrls.apiBaseUrl+"fans/list";
        if(name.equals("listfriends")) url = ApiUrls.apiBaseUrl+"follow/list";

        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("userid", String.valueOf(userId));
        // Limits the user fields asked for to these three keys.
        params.put("fields","ID,NN,I");
        params.put("pageindex",String.valueOf(pageIndex));
        params.put("pagesize",String.valueOf(pageSize));
        params.put("from","androidPhone");
        HttpRequestHelper.request(jsonResponseListener,url,params,requestCode,tag);
    }

    private static class SingletonHolder{
        private static final FanFollowApi INSTANCE = new FanFollowApi();
    }
}
