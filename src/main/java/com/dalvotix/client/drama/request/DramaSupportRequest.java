/*
 * Sends a support action for a drama, then fetches the new support count and the supporter
 * ranking, reporting each outcome to the logic callback with its own result code. requestSupport
 * uses an inline listener with method 4115. On success it reports 8213 and starts the count
 * request (4114) and the ranking request (4113), whose responses arrive at this object's handlers.
 * APM timers wrap the support and ranking calls under fixed event keys.
 */
package com.dalvotix.client.drama.request;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.zaltatro.apmlib.apm.ApmEvents;
import com.zaltatro.apmlib.apm.ApmRecorder;
import com.dalvotix.client.apm.ApmErrorHelper;
import com.dalvotix.client.model.User;
import com.dalvotix.client.play.api.MusicPlayer;
import com.dalvotix.client.play.comment.SongCommentRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DramaSupportRequest extends BaseLogic implements JsonResponseListener2 {
    public DramaSupportRequest(String tag, LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    public void requestSupport(int dramaId, String token, String userId) {
        ApmRecorder.getInstance().recordStart(ApmEvents.playerActivitySupport, -2);
        MusicPlayer.getInstance().supportSong(new JsonResponseListener2() {
                @Override
                public void onResponseJson(JSONObject jsonObject, int method) {
                    ApmRecorder.getInstance().recordEnd(ApmEvents.playerActivitySupport, -2);
                    LogicResult result = ResponseParser.getInstance()
                            .parseStandard(jsonObject);
                    if (result.isSuccess()) {
                        // optInt returns 0 for a missing field, so a success without counts
                        // reports zero in both args.
                        int supportCount = jsonObject.optInt("data");
                        int shareCount = jsonObject.optInt("number");
                        result.setArg1(supportCount);
                        result.setArg2(shareCount);
                        logicCallback(result, 8213);
                        // These follow-up requests start only after a successful support, so a
                        // failed support leaves the count and ranking unrefreshed.
                        requestSupportCount(dramaId, token);
                        requestSupporters(dramaId, token);
                    } else {
                        logicCallback(result, 8214);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError volleyError, int method) {
                    ApmErrorHelper.reportVolleyError(ApmEvents.playerActivitySupport, volleyError, "");
                    // Network failures go to the outer handler with method 4115, which turns them
                    // into code 8214 with a common error string.
                    DramaSupportRequest.this.onErrorResponse(volleyError, method);
                }
            },
                String.valueOf(dramaId), token, userId, 4115, tag);
    }

    public void requestSupportCount(int dramaId, String token) {
        // The response comes back to this object's onResponseJson as method 4114.
        MusicPlayer.getInstance().loadSupportNumber(this,  String.valueOf(dramaId), token, 4114, tag);
    }

    public void requestSupporters(int dramaId, String token) {
        ApmRecorder.getInstance().recordStart(ApmEvents.playerActivitySupportRank, -2);
        MusicPlayer.getInstance().loadSupportRank(this, 4113, dramaId, token, 1, tag);
    }

    @Override
    public void onResponseJson(JSONObject jsonObject, int method) {
        // Method 4115 responses never reach this switch; they use the inline listener in
        // requestSupport.
        switch (method) {
            case 4113:
                ApmRecorder.getInstance().recordEnd(ApmEvents.playerActivitySupportRank, -2);
                LogicResult result = ResponseParser.getInstance()
                        .parseStandard(jsonObject);
                if (result.isSuccess()) {
                    String data = jsonObject.optString("data");
                    // A payload of two characters or fewer, such as "[]", counts as empty and goes
                    // to the else branch.
                    if (!TextUtils.isEmpty(data) && data.length() > 2) {
                        try {
                            ArrayList<User> users = new ArrayList<>();
                            SongCommentRequest.parseUsers(users, data, 4);
                            result.setReturnObject(users);
                            logicCallback(result, 8211);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // An empty ranking with no server message is reported as 8225; one that
                        // carries a message is reported as 196609.
                        if (result.getMessage().equals("")) {
                            logicCallback(result, 8225);
                        } else {
                            logicCallback(result, 196609);
                        }
                    }
                } else {
                    logicCallback(result, 196609);
                }
                break;
            case 4114:
                LogicResult result2 = ResponseParser.getInstance()
                        .parseStandard(jsonObject);
                if (result2.isSuccess()) {
                    String data = jsonObject.optString("data");
                    if (!TextUtils.isEmpty(data) && data.length() > 2) {
                        try {
                            JSONObject dataObject = new JSONObject(data);
                            // The count is read from the parsed data object with getInt, so a
                            // missing key throws and no 8212 callback is made.
                            int count = dataObject.getInt("supoort");
                            int shareCount = dataObject.optInt("share");
                            result2.setArg1(count);
                            logicCallback(result2, 8212);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError, int method) {
        switch (method) {
            case 4113:
                ApmErrorHelper.reportVolleyError(ApmEvents.playerActivitySupportRank, volleyError, "");
                // A ranking failure reports 8225 without a result object, the same code as an
                // empty ranking with no message.
                logicCallback(8225);
                break;
            // A failed count request produces no callback.
            case 4114:

                break;
            case 4115:
                logicCallback(getCommonErrString(volleyError), 8214);
        }
    }
}
