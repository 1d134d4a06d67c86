/*
 * Three calls to the kgBaseUrl host, where the m and f query values inside the URL pick the server
 * function. Each call sends the URL-decoded login sign, read from the application context at call
 * time, plus its own parameters.
 */
package com.dalvotix.client.myhome.api;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.myhome.UserApi;

import java.net.URLDecoder;
import java.util.LinkedHashMap;

public class SongListApi {
    private SongListApi() {
    }

    public static SongListApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void getSongList(int requestCode,int page,int pageSize,String songType,String tag, JsonResponseListener2 jsonResponseListener) {
        // The function name sits in the URL's query string, so the map carries only the remaining
        // parameters.
        String url = ApiUrls.kgBaseUrl + "api.php?m=WsingApi&f=getSongList";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("sign", URLDecoder.decode(UserApi.getLoginSign(MyApplication.getContext())));
        params.put("page",String.valueOf(page));
        // String.valueOf on a null songType yields the text "null", so that text is sent instead
        // of the key being left out.
        params.put("songtype",String.valueOf(songType));
        params.put("page_size", String.valueOf(pageSize));
        HttpRequestHelper.request(jsonResponseListener, url, params,requestCode,tag);
    }

    public void delRecord(int requestCode,String id,String tag, JsonResponseListener2 jsonResponseListener) {
        String url = ApiUrls.kgBaseUrl + "api.php?m=WsingApi&f=delRecord";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("sign", URLDecoder.decode(UserApi.getLoginSign(MyApplication.getContext())));
        // Like songType, a null id is sent as the text "null".
        params.put("id",String.valueOf(id));
        HttpRequestHelper.request(jsonResponseListener, url, params,requestCode,tag);
    }

    public void getSongStatus(int requestCode,String tag, JsonResponseListener2 jsonResponseListener) {
        String url = ApiUrls.kgBaseUrl + "api.php?m=WsingApi&f=getSongStatus";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("sign", URLDecoder.decode(UserApi.getLoginSign(MyApplication.getContext())));
        // Only the sign is sent, so the status returned depends on the logged-in user alone.
        HttpRequestHelper.request(jsonResponseListener, url, params,requestCode,tag);
    }

    private static class SingletonHolder{
        private static final SongListApi INSTANCE = new SongListApi();
    }
}
