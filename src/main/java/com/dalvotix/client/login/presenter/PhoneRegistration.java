/*
 * Drives phone sign-up: send a verification code, check it, register with phone number, code and
 * password, then log in. Each step is sent with its own request id: 1, 3, 7 and 11. Responses and
 * errors come back to this same object, which maps each id to a success or failure code for the
 * LogicCallback: 2/3, 5/6, 8/9 and 12/13. A successful login also stores the returned sign and
 * user id through UserApi before it reports.
 */
package com.dalvotix.client.login.presenter;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.ResponseParser;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.ToolUtils;

import org.json.JSONObject;

/**
 * 手机注册
 */

public class PhoneRegistration extends BaseLogic implements JsonResponseListener {
    /**
     * The tag given here is forwarded with every request this object sends.
     */
    public PhoneRegistration(String tag, LogicCallback logicCallback) {
        super(tag, logicCallback);
    }


    /**
     * Request id 1 routes the reply to case 1 of onResponseJson, which reports 2 or 3.
     */
    public void sendVerificationCode(String phoneNumber) {
        VerificationApi.getInstance().sendCode(this, phoneNumber, 1, tag);
    }

    public void checkVerificationCode(String phoneNumber, String verificationCode) {
        VerificationApi.getInstance().checkCode(this, phoneNumber, verificationCode, 3, tag);
    }

    public void register(String no, String code, String password) {
        VerificationApi.getInstance().register(this, no, code, password, 7, tag);
    }

    /**
     * Request id 11 routes the reply to case 11, which reports 12 or 13.
     */
    public void login(String username, String password) {
        LoginApi.getInstance().login(this, username, password, 11, tag);
    }

    @Override
    public void onResponseJson(JSONObject json, int requestId) {
        LogicResult result;
        switch (requestId) {
            case 1:
                result = ResponseParser.getInstance().parse(json);
                if (result.isSuccess()) {
                    logicCallback(result, 2);
                } else {
                    logicCallback(result, 3);
                }
                break;

            case 3:
                result = ResponseParser.getInstance().parse(json);
                if (result.isSuccess()) {
                    logicCallback(result, 5);
                } else {
                    logicCallback(result, 6);
                }
                break;

            case 7:
                result = ResponseParser.getInstance().parse(json);
                if (result.isSuccess()) {
                    logicCallback(result, 8);
                } else {
                    logicCallback(result, 9);
                }
                break;

            case 11:
                result = ResponseParser.getInstance().parse(json);
                if (result.isSuccess()){
                    // 登录成功
                    JSONObject data = json.optJSONObject("data");
                    // A successful reply without a data object is still reported as failure 13,
                    // because there is no sign or user id to store.
                    if (data != null) {
                        String sign = data.optString("sign");
                        int userId = data.optInt("userid");
                        // The sign and user id are saved before logicCallback, so code run from
                        // the callback can already read them through UserApi.
                        UserApi.setLoginSign(MyApplication.getContext(), sign);
                        UserApi.setUserId(userId);
                        // The caller gets the user id in arg1 and the sign as the return object.
                        result.setArg1(userId);
                        result.setReturnObject(sign);
                        logicCallback(result, 12);
                    }else {
                        logicCallback(result,13);
                    }
                }else {
                    logicCallback(result,13);
                }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestId) {
        switch (requestId) {
            case 1:
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 3);
                        break;
                    case NETWORK:
                        // For NETWORK errors, the current connectivity decides the message: "no
                        // network" when the device is offline, otherwise the generic network-error
                        // text.
                        if (!ToolUtils.checkNetwork(MyApplication.getContext())) {
                            logicCallback(getContextString(R.string.http_net_unavailable), 3);
                        } else {
                            logicCallback(getContextString(R.string.other_net_err), 3);
                        }
                        break;
                }
                break;

            case 3:
                switch (error.getType()){
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err),6);
                        break;
                    case NETWORK:
                        if (!ToolUtils.checkNetwork(MyApplication.getContext())){
                            logicCallback(getContextString(R.string.http_net_unavailable),6);
                        }else {
                            logicCallback(getContextString(R.string.other_net_err),6);
                        }
                        break;
                }
                break;

            case 7:
                switch (error.getType()){
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err),9);
                        break;
                    case NETWORK:
                        if (!ToolUtils.checkNetwork(MyApplication.getContext())){
                            logicCallback(getContextString(R.string.http_net_unavailable),9);
                        }else {
                            logicCallback(getContextString(R.string.other_net_err),9);
                        }
                        break;
                }
                break;

            case 11:
                switch (error.getType()){
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err),13);
                        break;
                    case NETWORK:
                        if (!ToolUtils.checkNetwork(MyApplication.getContext())){
                            logicCallback(getContextString(R.string.http_net_unavailable),13);
                        }else {
                            logicCallback(getContextString(R.string.other_net_err),13);
                        }
                        break;
                }
                break;
        }
    }

}
