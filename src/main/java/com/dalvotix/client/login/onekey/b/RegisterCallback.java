/*
 * Sends a mobile registration through LoginApi with requestId 1 and turns the reply into logic
 * results. Success reports 201905 with the sign in str1 and the userid in arg1. A failed parse, a
 * success without a "data" object, or a network error reports 201904. Unless
 * LoginState.skipBackgroundService is set, success also starts the background user login and
 * resets the player's current song.
 */
package com.dalvotix.client.login.onekey.b;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.login.model.LoginState;
import com.dalvotix.client.login.onekey.entity.RegEntity;
import com.dalvotix.client.service.BackgroundSerivce;
import com.zaltatro.common.player.PlayerController;

import org.json.JSONObject;

public class RegisterCallback extends BaseLogic implements JsonResponseListener2 {
    public RegisterCallback(String tag, LogicCallback callback) {
        super(tag, callback);
    }

    public void register(RegEntity regEntity) {
        // requestId 1 must match the id checks in both response handlers, or replies are ignored.
        LoginApi.getInstance().mobileRegister(this, regEntity, 1, tag);
    }

    @Override
    public void onResponseJson(JSONObject data, int id) {
        LogicResult result = ResponseParser.getInstance().parseStandard(data);
        if (id == 1) {
            if (result.isSuccess()) {
                JSONObject dataJson = data.optJSONObject("data");
                // A success with no "data" object is reported as a failure carrying the server_err
                // string.
                if (dataJson == null) {
                    logicCallback(getContextString(R.string.server_err), 201904);
                } else {
                    int userId = dataJson.optInt("userid");
                    String sign = dataJson.optString("sign");

                    if (!LoginState.skipBackgroundService) {
                        BackgroundSerivce.startUserLogin(MyApplication.getContext(), sign, userId, "", "", false);
                        PlayerController.setCurrentSong(PlayerController.fetchCurrentSong());
                    }

                    // Sign and userid are copied into the result so callers get them even when the
                    // background login is skipped.
                    result.setStr1(sign);
                    result.setArg1(userId);

                    logicCallback(result, 201905);
                }
            } else {
                logicCallback(result, 201904);
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int id) {
        if (id == 1) {
            logicCallback(getCommonErrString(error), 201904);
        }
    }
}
