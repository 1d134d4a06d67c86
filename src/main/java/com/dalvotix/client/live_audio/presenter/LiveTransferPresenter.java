/*
 * Fetches a room's info through LiveAudioApi with the presenter as listener, then maps the answer
 * to one of three result codes. The room is read by Gson from the answer's "data" object; a
 * missing object or a parse failure ends in LOAD_FAILED with the server's msg, and a request error
 * is sorted into LOAD_FAILED or NETWORK_ERROR by its type.
 */
package com.dalvotix.client.live_audio.presenter;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BasePresenter;
import com.jalratia.wsing.base.ResultMessage;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.live_audio.api.LiveAudioApi;
import com.dalvotix.client.live_audio.entity.RoomInfoEntity;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.GsonUtil;

import org.json.JSONObject;

/**
 * Loads a live room's info for the transfer screen (LiveTransferActivity): 2 with the
 * RoomInfoEntity, 3 when the network failed, 4 when the server refused or sent no room.
 */
public class LiveTransferPresenter extends BasePresenter implements JsonResponseListener2 {
    public static final int ROOM_LOADED = 2;
    public static final int NETWORK_ERROR = 3;
    public static final int LOAD_FAILED = 4;

    public LiveTransferPresenter(String tag, Callback callback) {
        super(tag, callback);
    }

    /** An empty sign is taken as the signed-in user's. */
    public void loadRoomInfo(String roomId, String sign) {
        if (TextUtils.isEmpty(sign)) {
            // Null and "" both count as empty and are replaced by the stored login sign.
            sign = UserApi.getLoginSign(MyApplication.getContext());
        }
        LiveAudioApi.getInstance().getRoomInfo(roomId, sign, ROOM_LOADED, tag, this);
    }

    @Override
    public void onResponseJson(JSONObject json, int reqCode) {
        JSONObject data = json.optJSONObject("data");
        RoomInfoEntity entity = null;
        if (data != null) {
            try {
                entity = GsonUtil.getInstall().fromJson(data.toString(), RoomInfoEntity.class);
            } catch (Exception e) {
                entity = null;
            }
        }
        if (entity == null) {
            callback(json.optString("msg"), LOAD_FAILED);
            return;
        }
        ResultMessage msg = new ResultMessage(true, json.optString("msg"));
        msg.setReturnObject(entity);
        callback(msg, ROOM_LOADED);
    }

    @Override
    public void onErrorResponse(VolleyError error, int reqCode) {
        // Server-side errors count as a refused load, every other error type as a network failure;
        // both carry the common error text.
        callback(getCommonErrString(error), getCommonErrorType(error) == ERROR_TYPE_SERVER ? LOAD_FAILED : NETWORK_ERROR);
    }
}
