/*
 * Copies the fields of a live-info JSON object into a new LiveInfoEntity, one setter per key.
 */
package com.dalvotix.client.live_audio.net;

import com.dalvotix.client.live_audio.entity.LiveInfoEntity;

import org.json.JSONObject;

public class LiveInfoParser {

    public static LiveInfoEntity parseLiveInfo(JSONObject json) {
        LiveInfoEntity liveInfoEntity = new LiveInfoEntity();

        // The opt getters never throw on a missing or unconvertible key. Numbers fall back to 0
        // and strings to the empty string, so absent fields are left at defaults instead of
        // failing.
        liveInfoEntity.setBean(json.optInt("bean",0));
        liveInfoEntity.setRoomId(json.optLong("roomId",0));
        liveInfoEntity.setSystemtime(json.optInt("systemtime",0));
        liveInfoEntity.setUserId(json.optLong("userId",0));
        liveInfoEntity.setHasAuth(json.optInt("hasAuth",0));
        liveInfoEntity.setWsingId(json.optLong("wsingId",0));
        liveInfoEntity.setErrcode(json.optInt("errcode"));

        liveInfoEntity.setMsg(json.optString("msg"));
        liveInfoEntity.setRichLevel(json.optString("richLevel"));
        liveInfoEntity.setStarLevel(json.optString("starLevel"));
        liveInfoEntity.setMusician(json.optInt("musician"));
        liveInfoEntity.setToken(json.optString("token"));

        return liveInfoEntity;
    }
}
