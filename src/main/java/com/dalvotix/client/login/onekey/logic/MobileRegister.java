/*
 * Submits a phone registration through LoginApi and turns the server's reply into one of two
 * callback events for the owner. The request uses actionId 1, and both response handlers act only
 * on that id. On success with a data object, the user id and sign are put on the LogicResult.
 * Unless background login is disabled, the background service is started for that user and the
 * current song is refreshed before the done event fires.
 */
package com.dalvotix.client.login.onekey.logic;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.ResponseParser;
import com.zaltatro.common.player.PlayerController;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.login.config.LoginResult;
import com.dalvotix.client.login.onekey.entity.RegEntity;
import com.dalvotix.client.service.BackgroundSerivce;

import org.json.JSONObject;

/**
 * @Description:  手机注册逻辑
 */

public class MobileRegister extends BaseLogic implements JsonResponseListener {

    /**
     * These values equal OneKeyLogin's CODE_LOGIN_DONE_EVENT and CODE_LOGIN_FAIL_EVENT.
     */
    public static final int CODE_REGISTER_DONE_EVENT = 201905;
    public static final int CODE_REGISTER_ERROR_EVENT = 201904;

    public MobileRegister(String TAG, LogicCallback callback) {
        super(TAG, callback);
    }

    /*
    注册
     */
    public void registerMobile(RegEntity entity){
        // actionId 1 ties the reply to the case 1 branches below; tag is the one inherited from
        // BaseLogic.
        LoginApi.getInstance().registerMobile(this,entity,1,tag);
    }

    @Override
    public void onResponseJson(JSONObject jsonObject, int actionId) {
        // Parsed before the switch so the success flag and server data are at hand for either
        // outcome.
        LogicResult result = ResponseParser.getInstance().parse(jsonObject);
        switch (actionId){
            case 1:
                if(result.isSuccess()){
                    JSONObject data = jsonObject.optJSONObject("data");
                    // A successful reply without a data object is reported as an error using the
                    // server_err string resource, not the parsed result.
                    if(data == null) {
                        logicCallback(getContextString(R.string.server_err), CODE_REGISTER_ERROR_EVENT);
                    }else {
                        int id = data.optInt("userid");
                        String sign = data.optString("sign");
                        // When the flag is set, the service start and player refresh are skipped,
                        // but the done event still fires with id and sign.
                        if(!LoginResult.isBackgroundDisabled){
                            BackgroundSerivce.startUserLogin(MyApplication.getContext(),sign,id,"","",false);
                            PlayerController.setCurrentSong(PlayerController.fetchCurrentSong());
                        }
                        // str1 and arg1 carry sign and userid to the callback; with org.json a
                        // missing userid reads as 0 and a missing sign as an empty string.
                        result.setStr1(sign);
                        result.setArg1(id);
                        logicCallback(result, CODE_REGISTER_DONE_EVENT);
                    }
                }else {
                    // The parsed result is forwarded as is, so the callback sees the server's own
                    // failure data.
                    logicCallback(result,CODE_REGISTER_ERROR_EVENT);
                }
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int actionId) {
        switch (actionId){
            case 1:
                // Transport failures become BaseLogic's common error text under the same error
                // code as server-side failures.
                logicCallback(getCommonErrString(error),CODE_REGISTER_ERROR_EVENT);
                break;
        }
    }
}
