/*
 * Loads a radio drama's details, its supporter ranking and a page of recommended dramas. One
 * shared listener routes every response by method code. Codes 1, 2 and 3 map to the callback pairs
 * 1/2, 3/4 and 5/6 for success and failure. Details and recommendations are checked with
 * parseStatus and the ranking with parseStandard. The static parseUsers turns the ranking payload
 * into at most four users.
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
import com.dalvotix.client.R;
import com.dalvotix.client.apm.ApmErrorHelper;
import com.dalvotix.client.drama.api.DramaApi;
import com.dalvotix.client.drama.entity.RadioInfo;
import com.dalvotix.client.model.User;
import com.dalvotix.client.play.api.MusicPlayer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadioDramaRequest extends BaseLogic implements JsonResponseListener2 {
    public RadioDramaRequest(String tag, LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    public void requestRadioInfo(int id, String token) {
        DramaApi.getInstance().requestRadioInfo(this, id, token, 1, tag);
    }

    public void requestRadioUsers(int radioId, String token) {
        // The APM timer started here is stopped in the method 2 branch of onResponseJson.
        ApmRecorder.getInstance().recordStart(ApmEvents.playerActivitySupportRank, -2);
        MusicPlayer.getInstance().loadSupportRank(this, 2, radioId, token, 1, tag);
    }

    public void requestRecommendDramas(int page, int size, String token) {
        DramaApi.getInstance().requestRecommend(this, page, size, token, 3, tag);
    }

    @Override
    public void onResponseJson(JSONObject jsonObject, int method) {
        switch (method) {
            case 1:
                LogicResult result = ResponseParser.getInstance().parseStatus(jsonObject);
                if (result.isSuccess()) {
                    JSONObject radioObject = jsonObject.optJSONObject("data");
                    if (radioObject != null) {
                        // When fromLA returns null the outcome is reported like a missing data
                        // object: server_err with code 2.
                        RadioInfo radioInfo = RadioInfo.fromLA(radioObject);
                        if (radioInfo != null) {
                            result.setReturnObject(radioInfo);
                            logicCallback(result, 1);
                        } else {
                            logicCallback(getContextString(R.string.server_err), 2);
                        }
                    } else {
                        logicCallback(getContextString(R.string.server_err), 2);
                    }
                } else {
                    logicCallback(result, 2);
                }
                break;
            case 2:
                ApmRecorder.getInstance().recordEnd(ApmEvents.playerActivitySupportRank, -2);
                LogicResult result2 = ResponseParser.getInstance()
                            .parseStandard(jsonObject);
                if (result2.isSuccess()) {
                    String data = jsonObject.optString("data");
                    // A payload of two characters or fewer, such as "[]", counts as an empty
                    // ranking and is reported as failure code 4 with the parsed result.
                    if (!TextUtils.isEmpty(data) && data.length() > 2) {
                        try {
                            ArrayList<User> users = new ArrayList<>();
                            JSONArray userArray = new JSONArray(data);
                            // Caps the list at four users. A payload that is not a JSON array
                            // throws here and is reported as server_err with code 4.
                            parseUsers(users, data, 4);
                            result2.setReturnObject(users);
                            logicCallback(result2, 3);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            logicCallback(getContextString(R.string.server_err), 4);
                        }
                    } else {
                        logicCallback(result2, 4);
                    }
                } else {
                    logicCallback(result2, 4);
                }
                break;
            case 3:
                LogicResult result3 = ResponseParser.getInstance().parseStatus(jsonObject);
                if (result3.isSuccess()) {
                    JSONObject recommends = jsonObject.optJSONObject("data");
                    if (recommends != null) {
                        JSONArray dramaArray = recommends.optJSONArray("rec_radio_dramas");
                        // A missing or empty recommendation array is reported with code 6, the
                        // same as a failed status.
                        if (dramaArray != null && dramaArray.length() > 0) {
                            ArrayList<RadioInfo> dramas = new ArrayList<>();
                            // The dramas keep the server's order.
                            for (int i = 0; i < dramaArray.length(); i++) {
                                RadioInfo info = RadioInfo.fromLA(dramaArray.optJSONObject(i));
                                dramas.add(info);
                            }
                            result3.setReturnObject(dramas);
                            logicCallback(result3, 5);
                        } else {
                            logicCallback(result3, 6);
                        }
                    } else {
                        logicCallback(result3, 6);
                    }
                } else {
                    logicCallback(result3, 6);
                }
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError, int method) {
        // Method 3 errors fall to the default branch and produce no callback.
        switch (method) {
            case 1:
                logicCallback(getCommonErrString(volleyError), 2);
                break;
            case 2:
                ApmErrorHelper.reportVolleyError(ApmEvents.playerActivitySupportRank, volleyError, "");
                logicCallback(getCommonErrString(volleyError), 4);
                break;
            default:break;
        }
    }

    /**
     * Reads a JSON array string and appends one User per element, stopping once maxLength elements
     * have been read; six entries with maxLength 4 add four users. A field that is absent or JSON
     * null leaves that User property at its default. Throws JSONException when the string is not a
     * JSON array.
     */
    public static void parseUsers(ArrayList<User> users, String userInfo, int maxLength) throws JSONException {
        JSONArray userArray = new JSONArray(userInfo);
        int length = userArray.length();
        for (int i = 0; i < length; i++) {
            // The check runs before each element is read, so maxLength 0 adds nothing.
            if (i >= maxLength) {
                break;
            }
            JSONObject infoObject = userArray.optJSONObject(i);
            User user = new User();
            if (!infoObject.isNull("userId")) {
                user.setId(infoObject.optInt("userId"));
            }
            if (!infoObject.isNull("nickName")) {
                user.setName(infoObject.optString("nickName"));
            }
            if (!infoObject.isNull("image")) {
                user.setPhoto(infoObject.optString("image"));
            }
            if (!infoObject.isNull("support")) {
                user.setSC(infoObject.optLong("support"));
            }
            if (!infoObject.isNull("")) {
                user.setBigv(infoObject.optInt(""));
            }
            users.add(user);
        }
    }
}
