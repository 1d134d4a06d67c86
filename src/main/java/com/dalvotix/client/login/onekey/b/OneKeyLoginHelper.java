/*
 * Drives operator one-tap login through the SDK's AuthnHelper and reports each outcome through
 * logicCallback with a numeric code. isOperatorSupported reads the network and operator and
 * creates the entity. preloadPhoneInfo prefetches the number under a 3.5 s timeout, and
 * startOneKeyLogin fetches a token, stores it with the masked number in the entity and opens
 * OneKeyLoginActivity. loginWithToken sends a token to the server with requestId 0; onResponseJson
 * then opens registration for an unregistered account or starts the user login. SDK callbacks and
 * the timeout Handler share the busy and timedOut flags, and only the first of them to finish
 * reports a result.
 */
package com.dalvotix.client.login.onekey.b;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.cmic.sso.sdk.auth.AuthnHelper;
import com.cmic.sso.sdk.auth.TokenListener;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.coolshot.file.Logger;
import com.zaltatro.framework.component.preference.AppCommonPref;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.login.onekey.AllLoginActivity;
import com.dalvotix.client.login.onekey.OneKeyLoginActivity;
import com.dalvotix.client.login.onekey.entity.MobileOneClickEntity;
import com.dalvotix.client.login.onekey.entity.RegEntity;
import com.dalvotix.client.login.onekey.quicklogin.UmcConfig;
import com.dalvotix.client.service.BackgroundSerivce;
import com.dalvotix.client.util.GsonUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class OneKeyLoginHelper extends BaseLogic implements JsonResponseListener2 {

    private AuthnHelper authnHelper;//一键登录管理器
    private Activity activity;//用于跳转页面的Activity
    private MobileOneClickEntity entity;//一键登录要用到的实体类
    private Handler timeoutHandler;//超时处理
    private boolean timedOut;//是否超时(这里"超时"的意思也包含"已经预获取手机号成功或失败"这种情况)
    private final int loginType = 1;
    private boolean busy;//正在做操作/请求

    public OneKeyLoginHelper(Activity activity, String tag, LogicCallback callback) {
        super(tag, callback);
        this.activity = activity;
        // Must run in the constructor: it creates timeoutHandler, which requestPhoneInfo uses
        // without a null check.
        initAuthHelper();
    }

    /**
     * 检测是否支持一键登录
     *
     * @return true:支持，false:不支持
     */
    public boolean isOperatorSupported() {
        // busy is set before parsing and stays true only when the operator is supported; e.g.
        // operatortype "2" returns true with busy still set, "0" returns false and clears it.
        JSONObject operatorObj = authnHelper.getNetworkType(activity);
        busy = true;
        try {
            // A new entity is made on each call; requestLoginAuth writes into it, so this method
            // must run before startOneKeyLogin.
            entity = new MobileOneClickEntity();
            int operatorType = Integer.parseInt(operatorObj.getString("operatortype"));
            entity.setMobileType(operatorType);
            int netType = Integer.parseInt(operatorObj.getString("networktype"));

            if (Logger.isDebug()) {
                Logger.debug("oneKeyLogin", "获取网络和运营商:" + operatorObj.toString());
            }
            if (operatorType == 1 || operatorType == 2 || operatorType == 3) {
                return true;
            } else {
                busy = false;
                return false;
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            busy = false;
            return false;
        }
    }

    /**
     * 运营商类型对应的代码
     *
     * @return "2"、"3"、"4"，默认 "2"
     */
    public String getOperatorCode() {
        JSONObject operatorObj = authnHelper.getNetworkType(activity);
        try {
            // Maps operator type 1 to "2", 2 to "3" and 3 to "4"; any other type, or a failed read
            // or parse, falls back to "2".
            int operatorType = Integer.parseInt(operatorObj.getString("operatortype"));
            if (operatorType == 1) {
                return "2";
            } else if (operatorType == 2) {
                return "3";
            } else if (operatorType == 3) {
                return "4";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "2";
    }

    /**
     * @return true:正在做操作，false:不是正在做操作
     */
    public boolean isBusy() {
        return this.busy;
    }

    /**
     * 调用SDK的<b>预取号方法</b>
     */
    public void preloadPhoneInfo() {
        requestPhoneInfo();
    }

    /**
     * 调用SDK的<b>预取号方法</b>，超时后按失败处理
     */
    private void requestPhoneInfo() {
        busy = true;
        timedOut = false;
        // Arms message 1 after 3500 ms; if the SDK has not answered by then, the handler reports
        // 201902 and marks timedOut.
        timeoutHandler.sendEmptyMessageDelayed(1, 3500);
        authnHelper.getPhoneInfo(UmcConfig.appId, UmcConfig.appSecret, new TokenListener() {
            @Override
            public void onGetTokenComplete(JSONObject jsonObj) {
                if (Logger.isDebug()) {
                    Logger.debug("oneKeyLogin", timedOut + "   toGetNum:" + jsonObj.toString());
                }
                busy = false;
                // timedOut is true after either the timeout fired or a result was already
                // reported, so a late SDK answer is dropped and only one result goes out.
                if (timedOut) { // 已经超时
                    return;
                }
                // resultCode 103000 reports 201901 with an empty LogicResult; any other code
                // reports 201902 with an empty string.
                if (jsonObj.optInt("resultCode") == 103000) {
                    LogicResult result = new LogicResult();
                    cancelTimeout();
                    logicCallback(result, 201901);
                } else {
                    cancelTimeout();
                    logicCallback("", 201902);
                }
            }
        });
    }

    /**
     * 开始一键登录
     */
    public void startOneKeyLogin() {
        requestLoginAuth();
    }

    /**
     * No timeout is armed here; cancelTimeout below still clears a pending preload timeout so it
     * cannot fire after this result.
     */
    private void requestLoginAuth() {
        busy = true;
        authnHelper.loginAuth(UmcConfig.appId, UmcConfig.appSecret, new TokenListener() {
            @Override
            public void onGetTokenComplete(JSONObject jsonObj) {
                busy = false;
                if (Logger.isDebug()) {
                    Logger.debug("oneKeyLogin", "tologin :" + jsonObj.optString("resultCode"));
                }
                String token = jsonObj.optString("token");
                String resultCode = jsonObj.optString("resultCode");
                // Success needs resultCode "103000", compared ignoring case, and a non-empty
                // token.
                if ("103000".equalsIgnoreCase(resultCode) && !TextUtils.isEmpty(token)) {


                    cancelTimeout();
                    entity.setPhoneNum(jsonObj.optString("securityphone"));
                    entity.setToken(token);

                    Intent intent = new Intent(activity, OneKeyLoginActivity.class);
                    intent.putExtra("key_entity", entity);
                    activity.startActivity(intent);
                    // 结果：成功
                    logicCallback(201907);
                } else {
                    cancelTimeout();
                    // 结果：失败
                    logicCallback(201902);
                }
            }
        });
    }

    //------------------------------------------------------------------------
    //                      以下是私有方法
    //------------------------------------------------------------------------

    private void initAuthHelper() {
        AuthnHelper.setDebugMode(false);
        authnHelper = AuthnHelper.getInstance(MyApplication.getContext());
        // The no-argument Handler binds to the Looper of the constructing thread, so this class
        // must be built on a thread that has one, such as the main thread.
        timeoutHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        busy = false;
                        // Setting timedOut here makes a later onGetTokenComplete from the prefetch
                        // return early.
                        timedOut = true;

                        if (Logger.isDebug()) {
                            Logger.debug("oneKeyLogin", "时间到：立刻进入验证码登录");
                        }

                        cancelTimeout();
                        logicCallback(201902);
                        break;
                }
            }
        };
    }



    private void cancelTimeout() {
        // Also sets timedOut, so once any result is reported, further prefetch answers are
        // ignored.
        timedOut = true;
        if (timeoutHandler != null) {
            timeoutHandler.removeMessages(1);
        }
    }

    //------------------------------------------------------------------------
    //                      以下是网络请求方法
    //------------------------------------------------------------------------

    /**
     * 一键登录接口
     *
     * @param token 从运营商SDK取得的token
     */
    public void loginWithToken(String token) {
        // requestId 0 routes the reply to the id == 0 branches of onResponseJson and
        // onErrorResponse.
        LoginApi.getInstance().quickLogin(this, token, getOperatorCode(), 0, tag);
    }

    @Override
    public void onResponseJson(JSONObject data, int id) {
        LogicResult result = ResponseParser.getInstance().parseStandard(data);
        if (id == 0) {
            // Both a standard success and a "data" object are required; anything else reports
            // 201904.
            if (result.isSuccess() && data.optJSONObject("data") != null) {
                String accountNum = data.optJSONObject("data").optString("sign");
                // An empty "sign" means the number has no account: the "data" object is turned
                // into a RegEntity and handed to AllLoginActivity with show = 1 to continue
                // registration.
                if (accountNum.isEmpty()) {
                    // 未注册：跳转到注册页
                    Intent intent = new Intent(activity, AllLoginActivity.class);
                    intent.putExtra("show", 1);
                    intent.putExtra("regEntity", (Serializable) GsonUtil.getInstall().fromJson(data.optString("data"), RegEntity.class));
                    activity.startActivity(intent);

                    AppCommonPref.getInstance().putString("login_platformname", "login_page_one_key");
                    Logger.debug("登录计时", "关闭授权页注册" + System.currentTimeMillis());

                    logicCallback(result, 201906);
                } else {
                    JSONObject dataJson = data.optJSONObject("data");
                    int userId = dataJson.optInt("userid");
                    String sign = dataJson.optString("sign");
                    // A non-empty sign starts the background user login; a missing "userid" reads
                    // as 0 through optInt.
                    BackgroundSerivce.startUserLogin(MyApplication.getContext(), sign, userId, "", "", false);

                    PlayerController.setCurrentSong(PlayerController.fetchCurrentSong());
                    // 结果：成功
                    logicCallback(result, 201905);

                    Logger.debug("登录计时", "关闭授权页登录" + System.currentTimeMillis());
                }
            } else {
                // 结果：失败
                logicCallback(result, 201904);
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int id) {
        // Only requestId 0 is handled; network errors report 201904 with the common error string.
        if (id == 0) {
            // 结果：失败
            logicCallback(getCommonErrString(error), 201904);
        }
    }
}
