/*
 * Queries cloud-disk info and paged history from a fixed absolute host instead of
 * ApiUrls.apiBaseUrl, so changing the base URL does not move these two calls. Both methods send
 * the userId the caller passes rather than reading it from UserApi.
 */
package com.dalvotix.client.myhome.api;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;

import java.util.LinkedHashMap;

public class CloudDiskApi {
    public static CloudDiskApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void getCloudDiskInfo(JsonResponseListener2 jsonResponseListener2,int userId,int requestCode,String tag) {
        String url = "https://cloud.example/user/cloud_disk_info";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("user_id", String.valueOf(userId));
        HttpRequestHelper.request(jsonResponseListener2, url, params,requestCode,tag);
    }

    public void getCloudDiskHistory(JsonResponseListener2 jsonResponseListener2,int userId,int pageSize,int page,int requestCode,String tag) {
        String url = "https://cloud.example/user/cloud_disk_history";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("user_id", String.valueOf(userId));
        // The history endpoint uses short keys, page under "pi" and pageSize under "ps"; page 3
        // with pageSize 20 gives pi=3, ps=20. The signature lists pageSize before page, so
        // arguments are easy to swap.
        params.put("pi", String.valueOf(page));
        params.put("ps", String.valueOf(pageSize));
        HttpRequestHelper.request(jsonResponseListener2, url, params,requestCode,tag);
    }

    private static class SingletonHolder{
        private static final CloudDiskApi INSTANCE = new CloudDiskApi();
    }
}
