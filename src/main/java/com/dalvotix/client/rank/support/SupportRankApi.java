/*
 * Sends the support-rank HTTP requests as a singleton. Each method builds a URL on
 * ApiUrls.apiBaseUrl and an ordered parameter map, then hands both to HttpRequestHelper. The
 * result goes to the given listener, tagged with the caller's request int, which is how the caller
 * tells responses apart.
 */
package com.dalvotix.client.rank.support;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.ApiUrls;

import java.util.LinkedHashMap;

public class SupportRankApi {
    private SupportRankApi() {

    }

    public static SupportRankApi getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The holder class is initialized only on the first getInstance call, and JVM class
     * initialization makes that creation thread-safe.
     */
    private static class InstanceHolder {
        private static final SupportRankApi INSTANCE = new SupportRankApi();
    }

    /**
     * 加载增币榜歌曲列表
     */
    public void loadSupportRankList(JsonResponseListener2 listener, int request, int position, int pageCount, String tag) {
        String url = ApiUrls.apiBaseUrl + "songlist/hotsupportranklist";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // The pageCount argument is sent as "page" and the position argument as "pageSize".
        params.put("page", String.valueOf(pageCount));
        params.put("pageSize", String.valueOf(position));
        HttpRequestHelper.request(listener, url, params, request, tag);
    }

    /**
     * 加载榜单文案
     */
    public void loadCopy(JsonResponseListener2 listener, int request, int type, String tag) {
        String url = ApiUrls.apiBaseUrl + "songlist/copy";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // The type argument is sent as the "id" parameter.
        params.put("id", String.valueOf(type));
        HttpRequestHelper.request(listener, url, params, request, tag);
    }
}
