/*
 * Requests one page of settlement records through the shared singleton. The user id is read from
 * UserApi at call time rather than taken from the caller.
 */
package com.dalvotix.client.myhome.api;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.myhome.UserApi;

import java.util.LinkedHashMap;

public class BankSettleApi {
    public static BankSettleApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void getSettleList(JsonResponseListener2 jsonResponseListener2,int page,int pageSize,int requestCode,String tag) {
        String url = ApiUrls.apiBaseUrl + "bank/settleList";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("page", String.valueOf(page));
        // Concatenating with the empty string turns the user id into its decimal text, the same
        // result as String.valueOf.
        params.put("wsingId", ""+UserApi.getUserId());
        params.put("pageSize",String.valueOf(pageSize));
        // A fixed client marker, sent on every call.
        params.put("from","androidPhone");
        HttpRequestHelper.request(jsonResponseListener2, url, params,requestCode,tag);
    }

    private static class SingletonHolder{
        private static final BankSettleApi INSTANCE = new BankSettleApi();
    }
}
