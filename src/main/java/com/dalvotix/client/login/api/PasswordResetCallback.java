/*
 * Runs the password-reset flow in three steps: request a verify code, check it, then set the new
 * password. Each reply is mapped to a pair of callback codes. Every reply is parsed with
 * parseStatus first, and request codes 1, 2 and 3 then report 1/2, 3/4 and 5/6 respectively. Every
 * error path reports the failure code of its step.
 */
package com.dalvotix.client.login.api;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.json.ResponseParser;
import com.dalvotix.client.login.onekey.logic.LoginApi;
import com.dalvotix.client.setting.account.BindApi;

import org.json.JSONObject;

public class PasswordResetCallback extends BaseLogic implements JsonResponseListener {

    public PasswordResetCallback(String tag, LogicCallback callback) {
        super(tag, callback);
    }

    public void oneKeyReset(String maskedPhone) {
        // Goes out under request code 1, which is also the success code reported for it.
        LoginApi.getInstance().requestVerifyCode(this, maskedPhone, 4, 1, tag);
    }

    public void sendResetCode(String phone, String code) {
        // The reply to this check is handled under request code 2 in both handlers and reports 3
        // or 4.
        BindApi.getInstance().checkVerifyCode(this, 2, "0", phone, 4, code, tag);
    }

    public void resetPassword(String phone, String verifyCode, String password) {
        BindApi.getInstance().resetMobilePassword(this, 3, phone, verifyCode, password, tag);
    }

    @Override
    public void onResponseJson(JSONObject json, int requestCode) {
        LogicResult baseLogicResult = ResponseParser.getInstance().parseStatus(json);
        switch (requestCode) {
            case 1:
                JSONObject dataEntity = json.optJSONObject("data");
                if (dataEntity != null) {
                    // A prompt_msg in data replaces the parsed message. When the key is absent the
                    // parsed message is kept as the fallback, and when data itself is absent
                    // nothing changes.
                    String msg = dataEntity.optString("prompt_msg", baseLogicResult.getMessage());
                    baseLogicResult.setMessage(msg);
                }
                if (baseLogicResult.isSuccess()) {
                    logicCallback(baseLogicResult, 1);
                } else {
                    logicCallback(baseLogicResult, 2);
                }
                break;
            case 2:
                if (baseLogicResult.isSuccess()) {
                    logicCallback(baseLogicResult, 3);
                } else {
                    logicCallback(baseLogicResult, 4);
                }
                break;
            case 3:
                if (baseLogicResult.isSuccess()) {
                    JSONObject resetDataEntity = json.optJSONObject("data");
                    if (resetDataEntity != null) {
                        String promptMsg = resetDataEntity.optString("prompt_msg");
                        // An empty or missing prompt_msg falls back to a fixed password-reset
                        // success text, so a successful reset always carries a message.
                        if (!TextUtils.isEmpty(promptMsg)) {
                            baseLogicResult.setMessage(promptMsg);
                        } else {
                            baseLogicResult.setMessage("重置密码成功");
                        }
                    } else {
                        baseLogicResult.setMessage("重置密码成功");
                    }
                    logicCallback(baseLogicResult, 5);
                } else {
                    logicCallback(baseLogicResult, 6);
                }
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        switch (requestCode) {
            case 1:
                String vCodeErr = "验证失败";
                // LOCAL errors on the code request show a fixed verification-failed text; all
                // other types use the shared error text.
                String errString = (error.getType() == VolleyError.TYPE.LOCAL) ? vCodeErr : getCommonErrString(error);
                logicCallback(errString, 2);
                break;
            case 2:
                logicCallback(getCommonErrString(error), 4);
                break;
            case 3:
                logicCallback(getCommonErrString(error), 6);
                break;
        }
    }
}
