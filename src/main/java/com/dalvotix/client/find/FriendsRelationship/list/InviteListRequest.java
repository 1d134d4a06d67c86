/*
 * Handles one combined reply, tag 7, whose data object holds three arrays, and splits it into
 * three callbacks. The invite strings go out as code 6, friendsList as FriendsInfo objects under
 * code 9, and attenList as FriendsInfo objects under code 10, each inside a successful
 * LogicResult. A false success flag or a missing data object reports the server_err message as
 * code 32501. Transport errors on tag 7 report 32501, or 32502 for NETWORK, before the base class
 * handler runs.
 */
package com.dalvotix.client.find.FriendsRelationship.list;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.find.FriendsRelationship.entity.FriendsInfo;
import com.dalvotix.client.find.FriendsRelationship.entity.InviteInfo;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteListRequest extends ListLogic<InviteInfo> {

    /**
     * Protected, so only subclasses and classes in this package can create it; both tag and
     * callback are passed as null.
     */
    protected InviteListRequest() {
        super(null, null);
    }

    @Override
    public void onErrorResponse(VolleyError error, int tag) {
        // Here the message callback comes before super.onErrorResponse; for example, a NETWORK
        // error on tag 7 reports other_net_err as 32502 and then calls the base handler.
        switch (tag) {
            case 7:
                LogicResult result = new LogicResult();
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 32501);
                        super.onErrorResponse(error, tag);
                        break;
                    case NETWORK:
                        logicCallback(getContextString(R.string.other_net_err), 32502);
                        super.onErrorResponse(error, tag);
                        break;
                    default:
                        logicCallback("出现了一个错误:类型为:" + error.getType(), 32501);
                        super.onErrorResponse(error, tag);
                        break;
                }
                break;
            default:
                super.onErrorResponse(error, tag);
                break;
        }
    }

    @Override
    public void onResponseJson(JSONObject obj, int tag) {
        // super.onResponseJson is not called, so the base class does no processing of successful
        // replies here.
        switch (tag) {
            case 7:
                handleResponse(obj);
                break;
            case 8:
                ResponseParser.getInstance().parse(obj);
                break;
            default:
                break;
        }
    }

    @Override
    protected ArrayList<InviteInfo> parseResponse(String resp, LogicResult result) throws JSONException {
        return null;
    }

    private void handleResponse(JSONObject json) {
        // Success is read from the raw "success" key instead of ResponseParser; a missing key
        // counts as false.
        if (json.optBoolean("success")) {
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                // The three callbacks always fire in this order, each one even when its array is
                // missing.
                handleInviteList(data.optJSONArray("invite"));
                handleFriendsList(data.optJSONArray("friendsList"));
                handleAttentionList(data.optJSONArray("attenList"));
                KGLog.d("debug", "开始时间-->" + System.currentTimeMillis());
            } else {
                logicCallback(getContextString(R.string.server_err), 32501);
            }
        } else {
            logicCallback(getContextString(R.string.server_err), 32501);
        }
    }

    private void handleInviteList(JSONArray inviteArr) {
        LogicResult result = new LogicResult();
        ArrayList<String> list = new ArrayList<>();
        // A missing or empty array still produces a successful result holding an empty list.
        if (inviteArr != null && inviteArr.length() > 0) {
            for (int i = 0; i < inviteArr.length(); i++) {
                list.add(inviteArr.optString(i));
            }
        }
        result.setSuccess(true);
        result.setReturnObject(list);
        logicCallback(result, 6);
    }

    private void handleFriendsList(JSONArray friendsArr) {
        LogicResult result = new LogicResult();
        ArrayList<FriendsInfo> list = new ArrayList<>();
        if (friendsArr != null && friendsArr.length() > 0) {
            for (int i = 0; i < friendsArr.length(); i++) {
                // Each element must be a JSON object, because optJSONObject returns null otherwise
                // and toString would then throw NullPointerException.
                FriendsInfo info = GsonUtil.getInstall().fromJson(friendsArr.optJSONObject(i).toString(), FriendsInfo.class);
                list.add(info);
            }
        }
        result.setSuccess(true);
        result.setReturnObject(list);
        logicCallback(result, 9);
    }

    private void handleAttentionList(JSONArray attentionArr) {
        LogicResult result = new LogicResult();
        ArrayList<FriendsInfo> list = new ArrayList<>();
        if (attentionArr != null && attentionArr.length() > 0) {
            for (int i = 0; i < attentionArr.length(); i++) {
                // Same mapping as handleFriendsList, but the result goes out under code 10.
                FriendsInfo info = GsonUtil.getInstall().fromJson(attentionArr.optJSONObject(i).toString(), FriendsInfo.class);
                list.add(info);
            }
        }
        result.setSuccess(true);
        result.setReturnObject(list);
        logicCallback(result, 10);
    }
}
