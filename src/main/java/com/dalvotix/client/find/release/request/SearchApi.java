/*
 * Sends search requests to "go/search" under the app's API base url through one shared instance.
 * The reply goes to the given listener under the request code the caller chooses.
 */
package com.dalvotix.client.find.release.request;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.ApiUrls;

import java.util.HashMap;
import java.util.Map;

public class SearchApi {
    /**
     * The holder class is loaded, and the instance built, on the first getInstance call.
     */
    private static class Holder{
        private static final SearchApi INSTANCE = new SearchApi();
    }
    public static SearchApi getInstance(){
        return Holder.INSTANCE;
    }

    private static final String SEARCH = "go/search";

    public void search(JsonResponseListener2 listener,String key,int t,int filter_type,int pn, int ps,int sort_type, int requestCode , String tag ){
        String url = ApiUrls.apiBaseUrl+ SEARCH;
        Map<String,String> params = new HashMap<>();
        // Each argument goes under its own short key, with numbers sent as decimal strings.
        params.put("k",key);
        params.put("t",String.valueOf(t));
        params.put("filterType",String.valueOf(filter_type));
        params.put("pn",String.valueOf(pn));
        params.put("ps",String.valueOf(ps));
        params.put("sortType",String.valueOf(sort_type));
        HttpRequestHelper.request(listener,url,params,requestCode,tag);
    }

}
