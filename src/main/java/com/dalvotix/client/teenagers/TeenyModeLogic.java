/*
 * Sends youth-mode enable, disable and verify requests through JuvenileModeApi and turns each
 * reply into one result code for the screen's callback. Each request carries a request code (1
 * enable, 2 disable, 3 verify), and both listener methods switch on that code. Successful enable
 * and disable replies take data.prompt_msg as the message. A verify reply builds its message from
 * prompt_msg or left_retry_times and stores the pass field in arg1. Transport errors map to the
 * matching failure code, or to MODE_VERIFY_NETWORK_ERROR for verify.
 */
package com.dalvotix.client.teenagers;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;

import org.json.JSONObject;

public class TeenyModeLogic extends BaseLogic implements JsonResponseListener2 {

    /**
     * Result codes passed to logicCallback; TeenagersSetActivity handles the four enable and
     * disable codes.
     */
    final public static int MODE_ENABLE_SUCCESS = 2;
    final public static int MODE_ENABLE_FAIL = 1;
    final public static int MODE_DISABLE_SUCCESS = 4;
    final public static int MODE_DISABLE_FAIL = 3;
    final public static int MODE_VERIFY_FAIL = 6;
    final public static int MODE_VERIFY_SUCCESS = 5;
    final public static int MODE_VERIFY_NETWORK_ERROR = 7;


    public TeenyModeLogic(String TAG, LogicCallback logicCallback) {
        super(TAG, logicCallback);
    }

    public void enableTeenyMode(String paintText) {
        // The request code 1 here must match case 1 in both listener methods; 2 and 3 below follow
        // the same rule.
        JuvenileModeApi.getInstance().enableJuvenileMode(this, paintText, 1, tag);
    }

    public void disableTeenyMode(String paintText) {
        JuvenileModeApi.getInstance().disableJuvenileMode(this, paintText, 2, tag);
    }

    public void verifyTeenyPassword(String password) {
        JuvenileModeApi.getInstance().verifyJuvenileMode(this, password, 3, tag);

    }

    @Override
    public void onResponseJson(JSONObject jsonObject, int what) {
        LogicResult result = ResponseParser.getInstance().parseStatus(jsonObject);
        switch (what) {
            case 1:
                if (result.isSuccess()) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data != null) {
                        String message = data.optString("prompt_msg");
                        // optString returns "" when prompt_msg is absent, so a data object without
                        // that key leaves an empty message.
                        result.setMessage(message);
                    }
                    logicCallback(result, MODE_ENABLE_SUCCESS);
                } else {
                    logicCallback(result, MODE_ENABLE_FAIL);
                }
                break;
            case 2:
                if (result.isSuccess()) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data != null) {
                        String message = data.optString("prompt_msg");
                        result.setMessage(message);
                    }
                    logicCallback(result, MODE_DISABLE_SUCCESS);
                } else {
                    logicCallback(result, MODE_DISABLE_FAIL);
                }
                break;
            case 3:
                if (result.isSuccess()) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data != null) {
                        String message = data.optString("prompt_msg");
                        if (!TextUtils.isEmpty(message)) {
                            result.setMessage(message);
                        } else {
                            // Used only when prompt_msg is empty. For example, 2 gives a message
                            // that two tries remain, and 0 gives the limit-reached message. A
                            // missing field (-1) keeps the parsed status message.
                            int leftRetryTimes = data.optInt("left_retry_times", -1);
                            if (leftRetryTimes > -1) {
                                if (leftRetryTimes == 0) {
                                    result.setMessage("密码错误次数已达上限，请明天再试");
                                } else {
                                    result.setMessage(String.format("验证失败,还有%s次机会", leftRetryTimes));
                                }
                            }
                        }
                        // Only pass == 1 counts as verified; any other value, including a missing
                        // field (-1), is reported as a failure, with the raw value in arg1.
                        int pass = data.optInt("pass", -1);
                        result.setArg1(pass);
                        if (pass == 1) {
                            logicCallback(result, MODE_VERIFY_SUCCESS);
                        } else {
                            logicCallback(result, MODE_VERIFY_FAIL);
                        }
                    }
                    // A successful status returns here whether or not data was present; the
                    // MODE_VERIFY_FAIL below covers only an unsuccessful status.
                    return;
                }
                logicCallback(result, MODE_VERIFY_FAIL);
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError, int what) {

        // getCommonErrString turns the Volley error into the result passed on with the failure
        // code for each request.
        switch (what) {
            case 1:
                logicCallback(getCommonErrString(volleyError), MODE_ENABLE_FAIL);
                break;
            case 2:
                logicCallback(getCommonErrString(volleyError), MODE_DISABLE_FAIL);
                break;
            case 3:
                logicCallback(getCommonErrString(volleyError), MODE_VERIFY_NETWORK_ERROR);
                break;
        }

    }

}
