/*
 * Drives the phone-number login and registration calls and turns each server reply into a callback
 * code for the screen that owns it. Each public method starts one request with a fixed request
 * code (1, 3, 7 or 11). onResponseJson and onErrorResponse switch on that same code and report a
 * success/failure pair: 2/3, 5/6, 8/9 and 12/13. Replies are parsed with the standard parser. Only
 * the captcha login reply writes shared state, storing the sign and user id through UserApi before
 * it reports.
 */
package com.dalvotix.client.login.api;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.json.ResponseParser;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.login.onekey.logic.LoginApi;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.ToolUtils;

import org.json.JSONObject;

public class CodeLoginCallback extends BaseLogic implements JsonResponseListener {

    public CodeLoginCallback(String tag, LogicCallback callback) {
        super(tag, callback);
    }

    public void loginWithOneKey(String phoneNumber) {
        // Uses request code 1, so replies land in case 1 of both handlers and report 2 on success
        // or 3 on failure; the 0 is passed through unchanged.
        LoginApi.getInstance().requestVerifyCode(this, phoneNumber, 0, 1, tag);
    }

    public void verifyCode(String phone, String code) {
        // VerifyCodeApi forwards the int argument as the request code, so this check comes back as
        // code 3 and reports 5 or 6.
        VerifyCodeApi.getInstance().checkVerifyCode(this, phone, code, 3, tag);
    }

    public void createAccount(String phone, String code, String password) {
        // Registration goes out with request code 7 and reports 8 on success or 9 on failure.
        VerifyCodeApi.getInstance().createPhoneAccount(this, phone, code, password, 7, tag);
    }

    public void loginWithCode(String phone, String code) {
        // Request code 11 is the only path that stores login credentials; see case 11 below.
        LoginApi.getInstance().loginByCaptcha(this, phone, code, 11, tag);
    }

    @Override
    public void onResponseJson(JSONObject json, int requestCode) {
        switch (requestCode) {
            case 1:
                LogicResult baseLogicResult = ResponseParser.getInstance().parseStandard(json);
                if (baseLogicResult.isSuccess()) {
                    logicCallback(baseLogicResult, 2);
                } else {
                    logicCallback(baseLogicResult, 3);
                }
                break;
            case 3:
                LogicResult result = ResponseParser.getInstance().parseStandard(json);
                if (result.isSuccess()) {
                    logicCallback(result, 5);
                } else {
                    logicCallback(result, 6);
                }
                break;

            case 7:
                LogicResult logicResult = ResponseParser.getInstance().parseStandard(json);
                if (logicResult.isSuccess()) {
                    logicCallback(logicResult, 8);
                } else {
                    logicCallback(logicResult, 9);
                }
                break;

            case 11:
                LogicResult result1 = ResponseParser.getInstance().parseStandard(json);
                if (result1.isSuccess()) {
                    // A successful status is not enough here: without a data object the login is
                    // reported as failure 13, because there is no sign or user id to store.
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        String sign = data.optString("sign");
                        // optInt yields 0 and optString an empty string when a key is absent, so a
                        // data object without these fields still stores and reports 0 and an empty
                        // sign.
                        int userid = data.optInt("userid");
                        // Credentials are saved before the callback so the receiver can read them
                        // back from UserApi. For data {"sign":"s1","userid":42}, the result
                        // carries arg1 42 and return object "s1" with code 12.
                        UserApi.setLoginSign(MyApplication.getContext(), sign);
                        UserApi.setUserId(userid);
                        result1.setArg1(userid);
                        result1.setReturnObject(sign);
                        logicCallback(result1, 12);
                    } else {
                        logicCallback(result1, 13);
                    }
                } else {
                    logicCallback(result1, 13);
                }
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        switch (requestCode) {
            case 1:
                // Only NETWORK, SERVER and, for this request alone, LOCAL errors produce a
                // callback; any other error type ends the request with no callback at all.
                switch (error.getType()) {
                    case NETWORK:
                        // A network error while the device reports connectivity is shown as a
                        // general network error; without connectivity the unavailable-network text
                        // is used instead.
                        if (ToolUtils.checkNetwork(MyApplication.getContext())) {
                            logicCallback(getContextString(R.string.other_net_err), 3);
                        } else {
                            logicCallback(getContextString(R.string.http_net_unavailable), 3);
                        }
                        break;
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 3);
                        break;

                    case LOCAL:
                        // LOCAL errors get a fixed verification-failed text rather than a resource
                        // string.
                        logicCallback("验证失败", 3);
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                // Uses the same mapping as request 1 but has no LOCAL case, and fails with code 6.
                switch (error.getType()) {
                    case NETWORK:
                        if (ToolUtils.checkNetwork(MyApplication.getContext())) {
                            logicCallback(getContextString(R.string.other_net_err), 6);
                        } else {
                            logicCallback(getContextString(R.string.http_net_unavailable), 6);
                        }
                        break;
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 6);
                        break;
                    default:
                        break;
                }
                break;

            case 7:                     //注册时
                switch (error.getType()) {
                    case NETWORK:
                        if (ToolUtils.checkNetwork(MyApplication.getContext())) {
                            logicCallback(getContextString(R.string.other_net_err), 9);
                        } else {
                            logicCallback(getContextString(R.string.http_net_unavailable), 9);
                        }
                        break;
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 9);
                        break;
                    default:
                        break;
                }
                break;

            case 11:
                // Failures of the captcha login use code 13, the same code as a successful reply
                // that lacks data.
                switch (error.getType()) {
                    case NETWORK:
                        if (ToolUtils.checkNetwork(MyApplication.getContext())) {
                            logicCallback(getContextString(R.string.other_net_err), 13);
                        } else {
                            logicCallback(getContextString(R.string.http_net_unavailable), 13);
                        }
                        break;
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 13);
                        break;
                    default:
                        break;
                }
                break;
        }
    }
}
