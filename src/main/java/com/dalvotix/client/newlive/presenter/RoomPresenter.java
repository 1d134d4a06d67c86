/*
 * Keeps one room id and fetches that room's info and play settings, reporting them to the
 * callback. loadRoom replaces the id and reports, while refreshPlayer reuses the id silently. Both
 * go through requestRoom, whose report flag decides whether any callback happens; on success the
 * parsed info is stored in LiveSession either way. refreshRoom reads the id when it is called, so
 * after loadRoom it asks about the new room.
 */
package com.dalvotix.client.newlive.presenter;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BasePresenter;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.live.model.LiveRoomInfo;
import com.dalvotix.client.live.model.LiveSettings;
import com.dalvotix.client.live.session.LiveSession;
import com.dalvotix.client.live_audio.api.LiveAudioApi;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.GsonUtil;

import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * The video live room's data (NewLiveRoomActivity). loadRoom reports the room's info as 1 (a
 * LiveRoomInfo, also kept as the session's room), refreshRoom the room's play settings as 3 (a
 * LiveSettings); a failed request reports 2 with its message. refreshPlayer reads the room's info
 * again into the session only.
 */
public class RoomPresenter extends BasePresenter {
    private static final int ROOM_LOADED = 1;
    private static final int LOAD_FAILED = 2;
    private static final int SETTINGS_LOADED = 3;

    /**
     * Set by the constructor, replaced by loadRoom and read by each request when it is sent.
     */
    private int roomId;

    public RoomPresenter(String tag, LogicCallback callback, int roomId) {
        super(tag, callback);
        this.roomId = roomId;
    }

    public void loadRoom(int id) {
        roomId = id;
        requestRoom(true);
    }

    public void refreshRoom() {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("roomId", String.valueOf(roomId));
        // The sign goes in as stored, without URL-decoding.
        params.put("sign", UserApi.getLoginSign(MyApplication.getContext()));
        HttpRequestHelper.get(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json, int reqCode) {
                JSONObject data = json.optJSONObject("data");
                // A missing errcode reads as -1, so it fails like a refusal; the message is sent
                // as a plain string.
                if (json.optInt("errcode", -1) != 0 || data == null) {
                    logicCallback(json.optString("msg"), LOAD_FAILED);
                    return;
                }
                // Only mode is copied from data into the settings.
                LiveSettings settings = new LiveSettings();
                settings.setMode(data.optInt("mode"));
                LogicResult result = new LogicResult(true, "");
                result.setReturnObject(settings);
                logicCallback(result, SETTINGS_LOADED);
            }

            @Override
            public void onErrorResponse(VolleyError error, int reqCode) {
                logicCallback(getCommonErrString(error), LOAD_FAILED);
            }
        }, ApiUrls.apiBaseUrl + "live/room/setting", params, SETTINGS_LOADED, tag);
    }

    public void refreshPlayer() {
        requestRoom(false);
    }

    /**
     * With report false every outcome stays silent, but a success still replaces the session's
     * room info.
     */
    private void requestRoom(final boolean report) {
        String sign = UserApi.getLoginSign(MyApplication.getContext());
        LiveAudioApi.getInstance().getRoomInfo(String.valueOf(roomId), sign, ROOM_LOADED, tag, new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json, int reqCode) {
                JSONObject data = json.optJSONObject("data");
                if (json.optInt("errcode", -1) != 0 || data == null) {
                    if (report) {
                        logicCallback(json.optString("msg"), LOAD_FAILED);
                    }
                    return;
                }
                LiveRoomInfo info = GsonUtil.getInstall().fromJson(data.toString(), LiveRoomInfo.class);
                // The session is updated before the callback, so a handler of code 1 already sees
                // the new room in LiveSession.
                LiveSession.setRoomInfo(info);
                if (report) {
                    LogicResult result = new LogicResult(true, "");
                    result.setReturnObject(info);
                    logicCallback(result, ROOM_LOADED);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int reqCode) {
                if (report) {
                    logicCallback(getCommonErrString(error), LOAD_FAILED);
                }
            }
        });
    }
}
