/*
 * Sends the paged request for one topic's detail through HttpRequestHelper, using one shared
 * instance that the holder class creates lazily on the first getInstance call.
 */
package com.dalvotix.client.subject.detail;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.ApiUrls;

import java.util.LinkedHashMap;

public class SubjectDetailApi {

    private SubjectDetailApi() {
    }

    public static SubjectDetailApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void requestTopicDetail(int pageIndex, int pageSize,
                                   int sortType,
                                   int id,
                                   JsonResponseListener2 listener, int reqCode, String tag) {
        String url = ApiUrls.apiBaseUrl + "recent/TopicDetail";
        // LinkedHashMap keeps the parameters in insertion order; for example pageIndex 1, pageSize
        // 10, sortType 2 and id 7 become the strings 1, 10, 2 and 7.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("sortType", String.valueOf(sortType));
        params.put("id", String.valueOf(id));
        HttpRequestHelper.request(listener, url,
                params, reqCode, tag);
    }

    private static class SingletonHolder {
        static final SubjectDetailApi INSTANCE = new SubjectDetailApi();
    }
}
