/*
 * Handles two flows for a room's audience. The list flow requests a fixed-size page with the
 * presenter as listener; ListLogic hands the whole answer text to parseDataList, which merges
 * admins and ordinary users and reports the viewer count on the side. The five user actions all go
 * through action, which sends the same four parameters to a different path and uses one code both
 * as request code and as the code of a successful result.
 */
package com.dalvotix.client.live_audio.presenter;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.live_audio.entity.OnLineUserEntity;
import com.dalvotix.client.live_audio.entity.OnLineUserJsonEntity;
import com.dalvotix.client.live_audio.entity.PermissEntity;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A room's online audience, and what the viewer may do to one of them. A page of users goes out
 * as a list result, together with 1 whose message is the viewer count. The permission menu comes
 * as 4 with a PermissEntity; making or unmaking an admin reports 6 or 9, banning or unbanning chat
 * 13, each with the server's message; a refused or failed action reports 5 with the message.
 */
public class OnlineUserPresenter extends ListLogic<OnLineUserEntity> {
    public static final int VIEWER_COUNT = 1;
    public static final int PERMISS_LOADED = 4;
    public static final int ACTION_FAILED = 5;
    public static final int ADMIN_CHANGED = 6;
    public static final int ADMIN_UNDONE = 9;
    public static final int CHAT_BAN_CHANGED = 13;
    /**
     * Every page asks for 20 users; the page number is passed through as given.
     */
    private static final int PAGE_SIZE = 20;

    public OnlineUserPresenter(String tag, LogicCallback callback) {
        super(tag, callback);
    }

    public void getOnlineUsers(int page, String roomId, String startUserId) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("roomId", roomId);
        params.put("startUserId", startUserId);
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(PAGE_SIZE));
        HttpRequestHelper.get(this, ApiUrls.apiBaseUrl + "live/room/online", params, 325100, tag);
    }

    @Override
    public LogicResult parseResponse(JSONObject json) {
        LogicResult result = new LogicResult();
        // Only an errcode of exactly 0 is success, a missing one reads as -1; action reuses this
        // rule.
        result.setSuccess(json.optInt("errcode", -1) == 0);
        result.setMessage(json.optString("msg"));
        return result;
    }

    @Override
    public String parseDataString(JSONObject json) {
        // The whole answer is kept, since parseDataList needs its admin list, user list and count
        // together.
        return json.toString();
    }

    /** Admins come first, then the other users. */
    @Override
    protected ArrayList<OnLineUserEntity> parseDataList(String json, LogicResult result) throws JSONException {
        ArrayList<OnLineUserEntity> list = new ArrayList<>();
        // If Gson yields null, the page is empty and no viewer count is reported.
        OnLineUserJsonEntity entity = GsonUtil.getInstall().fromJson(json, OnLineUserJsonEntity.class);
        if (entity != null) {
            if (entity.getAdmin() != null) {
                // With 2 admins and 18 users the page holds 20 entries, the admins at positions 0
                // and 1.
                list.addAll(entity.getAdmin());
            }
            if (entity.getList() != null) {
                list.addAll(entity.getList());
            }
            // The count is sent as text through the list callback while the page is still being
            // parsed.
            logicCallback(String.valueOf(entity.getCount()), VIEWER_COUNT);
        }
        return list;
    }

    public void getPermiss(String userId, String roomId, String targetUserId, String token) {
        action("live/room/permiss", userId, roomId, targetUserId, token, PERMISS_LOADED);
    }

    public void upToAdmin(String userId, String roomId, String targetUserId, String token) {
        action("live/room/upToAdmin", userId, roomId, targetUserId, token, ADMIN_CHANGED);
    }

    public void undoUpToAdmin(String userId, String roomId, String targetUserId, String token) {
        action("live/room/undoUpToAdmin", userId, roomId, targetUserId, token, ADMIN_UNDONE);
    }

    public void banChat(String userId, String roomId, String targetUserId, String token) {
        action("live/room/banChat", userId, roomId, targetUserId, token, CHAT_BAN_CHANGED);
    }

    public void undoBanChat(String userId, String roomId, String targetUserId, String token) {
        // Unbanning shares the ban's result code, so the receiver tells the two apart only by
        // which one it asked for.
        action("live/room/undoBanChat", userId, roomId, targetUserId, token, CHAT_BAN_CHANGED);
    }

    private void action(String path, String userId, String roomId, String targetUserId, String token, final int what) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("userId", userId);
        params.put("roomId", roomId);
        params.put("targetUserId", targetUserId);
        params.put("token", token);
        HttpRequestHelper.request(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json, int reqCode) {
                LogicResult result = parseResponse(json);
                // A refusal is reported with the LogicResult itself, whose message is the server's
                // msg.
                if (!result.isSuccess()) {
                    logicCallback(result, ACTION_FAILED);
                    return;
                }
                // Only the permission answer is read, as a whole, into a PermissEntity; the other
                // actions carry just the message.
                if (what == PERMISS_LOADED) {
                    result.setReturnObject(GsonUtil.getInstall().fromJson(json.toString(), PermissEntity.class));
                }
                logicCallback(result, what);
            }

            @Override
            public void onErrorResponse(VolleyError error, int reqCode) {
                // Network errors share ACTION_FAILED with refusals but come as the common error
                // text, not a LogicResult.
                logicCallback(getCommonErrString(error), ACTION_FAILED);
            }
        }, ApiUrls.apiBaseUrl + path, params, what, tag);
    }
}
