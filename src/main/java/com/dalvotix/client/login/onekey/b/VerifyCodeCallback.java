/*
 * Wraps two LoginApi calls and maps their replies to small result codes: the verify-code request
 * (requestId 1, kind 0) and captcha login (requestId 2). The verify-code request reports 1 when
 * the code was sent and 2 when it was not. Captcha login reports 3 on login, 5 for an unregistered
 * number carrying a RegEntity, and 4 on failure. Unless LoginState.skipBackgroundService is set, a
 * login also starts the background user login.
 */
package com.dalvotix.client.login.onekey.b;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.zaltatro.common.player.PlayerController;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.login.model.LoginState;
import com.dalvotix.client.login.onekey.entity.RegEntity;
import com.dalvotix.client.service.BackgroundSerivce;
import com.dalvotix.client.util.GsonUtil;

import org.json.JSONObject;

public class VerifyCodeCallback extends BaseLogic implements JsonResponseListener2 {


    public VerifyCodeCallback(String tag, LogicCallback callback) {
        super(tag, callback);
    }

    /**
     * 获取验证码
     *
     * @param mobile 用户手机号
     */
    public void requestVerifyCode(String mobile) {
        // Kind 0 keeps userid and sign out of the URL; the call returns at once and the reply
        // comes later from a pool thread after the verification step.
        LoginApi.getInstance().requestVerifyCodeAsync(this, mobile, 0, 1, tag);
    }

    /**
     * 使用验证码登录
     *
     * @param mobile 用户手机号
     * @param code   验证码
     */
    public void verifyCaptcha(String mobile, String code) {
        LoginApi.getInstance().captchaLogin(this, mobile, code, 2, tag);
    }

    @Override
    public void onResponseJson(JSONObject data, int id) {
        LogicResult result = ResponseParser.getInstance().parseStandard(data);
        switch (id) {
            case 1:
                // 解释返回值，处理逻辑结果
                result = ResponseParser.getInstance().parseStatus(data);
                JSONObject subData = data.optJSONObject("data");
                if (subData != null) {
                    result.setMessage(subData.optString("prompt_msg", result.getMessage()));
                }
                if (result.isSuccess()) {
                    // 事件：获取验证码成功
                    logicCallback(result, 1);
                } else {
                    // 事件：获取验证码失败
                    logicCallback(result, 2);
                }
                break;
            case 2:
                if (result.isSuccess()) {
                    // An empty "sign" in "data" means the number has no account yet.
                    String accountNum = data.optJSONObject("data").optString("sign");
                    if (accountNum.isEmpty()) {
                        // 未注册：返回注册信息
                        result.setReturnObject(GsonUtil.getInstall().fromJson(data.optString("data"), RegEntity.class));
                        logicCallback(result, 5);
                    } else {
                        JSONObject dataJson = data.optJSONObject("data");
                        int userId = dataJson.optInt("userid");
                        String sign = dataJson.optString("sign");

                        // Same switch as in RegisterCallback: when set, only the result is
                        // reported and no background login starts.
                        if (!LoginState.skipBackgroundService) {
                            BackgroundSerivce.startUserLogin(MyApplication.getContext(), sign, userId, "", "", false);
                            PlayerController.setCurrentSong(PlayerController.fetchCurrentSong());
                        }

                        result.setStr1(sign);
                        result.setArg1(userId);
                        // 结果：成功
                        logicCallback(result, 3);
                    }
                } else {
                    // 结果：失败
                    logicCallback(result, 4);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int id) {
        switch (id) {
            case 1:
                // 事件：获取验证码失败
                logicCallback((error.getType() == VolleyError.TYPE.LOCAL) ? "验证失败"
                                : getCommonErrString(error),
                        2);
                break;
            case 2:
                // 结果：失败
                logicCallback(getCommonErrString(error), 4);
                break;
            default:
                // 什么都不做
                break;
        }
    }
}
