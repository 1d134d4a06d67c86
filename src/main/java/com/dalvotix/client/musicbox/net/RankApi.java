package com.dalvotix.client.musicbox.net;

import android.text.TextUtils;

import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.JsonResultCallback;
import com.jalratia.wsing.http.RequestSender;
import com.dalvotix.client.AppConfig;

import java.util.LinkedHashMap;

public class RankApi {

    private RankApi() {

    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialisation makes that thread-safe.
     */
    private static class Holder {
        static final RankApi INSTANCE = new RankApi();
    }

    public static RankApi getInstance() {
        return Holder.INSTANCE;
    }

    public void getRankDetail(JsonResponseListener listener, int requestId, String entityId, int pageSize, int pageIndex, String time, String tag) {
        String url = AppConfig.baseUrl + "rank/detail";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("id", entityId);
        params.put("pagesize", String.valueOf(pageSize));
        params.put("pageindex", String.valueOf(pageIndex));
        params.put("songfields", "ID,SN,SK,UID,ST,DD,CT,GD,KM5,CK");
        params.put("userfields", "ID,NN,I");
        // The time filter is sent only when it is non-null and non-empty.
        if (!TextUtils.isEmpty(time))
            params.put("time", time);
        RequestSender.get(listener, url, params, requestId, tag);
    }

    /**
     * 获取音乐榜单列表
     */
    public void getRankList(JsonResponseListener listener, JsonResultCallback callback, int requestId, String tag) {

        String url = AppConfig.baseUrl + "rank/list";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // The count is fixed at 4 for every caller.
        params.put("count", String.valueOf(4));

        RequestSender.getCached(listener, callback, url, params, requestId, tag);
    }
}
