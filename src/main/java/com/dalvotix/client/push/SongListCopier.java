/*
 * Sends a songlist/copy request carrying the push registration id, the channel type and device
 * identifiers, through a lazily held singleton.
 */
package com.dalvotix.client.push;

import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.RequestSender;
import com.dalvotix.client.AppConfig;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.ToolUtils;

import java.util.LinkedHashMap;

public class SongListCopier {
    public static SongListCopier getInstance() {
        return InstanceHolder.instance;
    }

    public void copySongList(JsonResponseListener listener, int requestId,
                             String pushUserId, int pushChannelType, String listName) {
        String url = AppConfig.BASE_URL + "songlist/copy";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("id", String.valueOf(50));
        int mUserId = UserApi.getUserId();
        // Parameters keep insertion order in the LinkedHashMap; userid is left out for a
        // non-positive id, e.g. id 0 sends only id, regid, regtype, imei and model.
        if (mUserId > 0) {
            params.put("userid", String.valueOf(mUserId));
        }
        params.put("regid", pushUserId);
        params.put("regtype", String.valueOf(pushChannelType));
        params.put("imei", ToolUtils.getIMEI(MyApplication.getContext()));
        params.put("model", ToolUtils.getMODEL());
        RequestSender.send(listener, url, params, requestId, listName);
    }

    /**
     * The JVM initialises this holder on the first getInstance call, creating the one instance
     * then.
     */
    private static class InstanceHolder {
        static final SongListCopier   instance =   new SongListCopier();
    }
}
