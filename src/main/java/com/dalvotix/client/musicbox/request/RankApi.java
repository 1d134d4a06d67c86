/*
 * Builds and sends the rank requests: a paged detail request for one list and a short overview
 * list request. Both go through HttpRequestHelper with the caller's listener, request code and
 * tag. The nested holder class creates one shared instance lazily. Caching depends on the call:
 * the detail request is cached only when a JsonResponseListener is passed, and the list request is
 * always cached.
 */
package com.dalvotix.client.musicbox.request;

import android.text.TextUtils;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.ApiUrls;

import java.util.LinkedHashMap;

public class RankApi {

    private RankApi() {
    }

    public static RankApi getInstance() {
        return RankApiHolder.INSTANCE;
    }

    /**
     * Passes a null cache listener, so this overload always sends the detail request uncached.
     */
    public void requestRankDetail(JsonResponseListener2 responseListener2, int requestCode,
                                  String songListId, int pageSize, int page, String paramTime, String tag) {
        requestRankDetail(responseListener2, null, requestCode, songListId, pageSize, page, paramTime, tag);
    }

    public void requestRankDetail(JsonResponseListener2 responseListener2, JsonResponseListener responseListener, int requestCode,
                                  String songListId, int pageSize, int page, String paramTime, String tag) {
        String url = ApiUrls.apiBaseUrl + "rank/detail";

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("id", songListId);
        params.put("pagesize", String.valueOf(pageSize));
        params.put("pageindex", String.valueOf(page));
        // These field lists are fixed and sent verbatim; no argument changes them.
        params.put("songfields", "ID,SN,SK,UID,ST,DD,CT,GD,KM5,CK");
        params.put("userfields", "ID,NN,I");

        // The time filter is sent only when it is non-empty, so null and "" both leave it out.
        if (!TextUtils.isEmpty(paramTime)) {
            params.put("time", paramTime);
        }

        if(responseListener != null){
            HttpRequestHelper.requestWithCache(responseListener2, responseListener, url, params, requestCode ,tag);
        }else {
            HttpRequestHelper.request(responseListener2, url, params, requestCode, tag);
        }
    }

    public void requestRankList(JsonResponseListener2 responseListener2, JsonResponseListener responseListener, int requestCode, String tag) {
        String url = ApiUrls.apiBaseUrl + "rank/list";

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // The count is fixed at 4, whatever the screen shows.
        params.put("count", String.valueOf(4));

        HttpRequestHelper.requestWithCache(responseListener2, responseListener, url, params, requestCode, tag);
    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and class initialisation
     * makes that happen once.
     */
    private static class RankApiHolder {
        static final RankApi INSTANCE = new RankApi();
    }
}
