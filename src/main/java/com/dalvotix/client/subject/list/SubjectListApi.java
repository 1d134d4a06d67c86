/*
 * Sends the paged topic list request through HttpRequestHelper, using one shared instance that is
 * created lazily.
 */
package com.dalvotix.client.subject.list;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.ApiUrls;

import java.util.LinkedHashMap;

public class SubjectListApi {

    private SubjectListApi() {
    }

    public static SubjectListApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Note the parameter order: pageSize comes before pageIndex here, while the map below puts
     * pageIndex first.
     */
    public void requestTopicList(JsonResponseListener2 listener, int pageSize, int pageIndex, boolean ext, int reqCode, String tag) {
        String url = ApiUrls.apiBaseUrl + "recent/TopicList";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(pageSize));
        // The ext flag is sent as 1 for true and 0 for false.
        params.put("ext", String.valueOf(ext ? 1 : 0));
        HttpRequestHelper.request(listener, url,
                params, reqCode, tag);
    }

    private static class SingletonHolder {
        static final SubjectListApi INSTANCE = new SubjectListApi();
    }
}
