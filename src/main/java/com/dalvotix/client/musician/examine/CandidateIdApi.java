/*
 * Process-wide singleton that sends a request with no parameters to the Musician/GetCandidateId
 * endpoint. The holder class gives lazy, thread-safe creation on the first getInstance call, and
 * the listener receives the reply tagged with eventId.
 */
package com.dalvotix.client.musician.examine;

import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.RequestSender;
import com.dalvotix.client.AppConfig;

import java.util.Map;

public class CandidateIdApi {
    private static class SingletonHolder {
        private static final CandidateIdApi INSTANCE = new CandidateIdApi();
    }

    public static CandidateIdApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void requestCandidateId(JsonResponseListener listener, int eventId, String tag) {
        String url;
        url = AppConfig.apiBaseUrl + "Musician/GetCandidateId";
        RequestSender.send(listener, url, (Map) null, eventId, tag);
    }
}
