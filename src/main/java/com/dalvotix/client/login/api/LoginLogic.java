/*
 * Drives account, WeChat, third-party and QQ sign-in on top of LoginApi, turning each reply into a
 * LogicResult sent to logicCallback with an action code: 1 account success, 3 WeChat or
 * third-party success, 5 failure message, 6 and 7 QQ profile success or failure. Successful flows
 * read user id and sign from "data" and, unless LoginState.skipBackgroundService is set, start the
 * background user login. A third-party login rejected with 36008 or 20002 moves on to
 * registration. The class is also its own listener for Sina Weibo friend requests, whose request
 * codes chain uploads and fetches.
 */
package com.dalvotix.client.login.api;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.activity.PopupManager;
import com.dalvotix.client.doki.DokiEventReport;
import com.dalvotix.client.find.FriendsRelationship.api.WeiboFriendsApi;
import com.dalvotix.client.find.FriendsRelationship.entity.SinaInfo;
import com.dalvotix.client.find.FriendsRelationship.entity.SinaUser;
import com.dalvotix.client.login.ThirdPartyInfo;
import com.dalvotix.client.login.model.LoginState;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.prefs.PrefsHelper;
import com.dalvotix.client.service.BackgroundSerivce;
import com.dalvotix.client.verification.entity.VerificationInfoEntity;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginLogic extends BaseLogic implements JsonResponseListener2 {
    public LoginLogic(String TAG, LogicCallback logicCallback) {
        super(TAG, logicCallback);
    }

    // 账号密码登录
    public void loginWsing(final String account, final String pwd,boolean check) {
        // The check flag is only forwarded to the background service; exceptions from building the
        // encrypted request are printed below and produce no callback.
        try {
            LoginApi.getInstance().safeLogin(new JsonResponseListener2() {
                @Override
                public void onResponseJson(JSONObject jsonObject, int requestCode) {
                    // parseStatus decides success; on failure its return code and message feed the
                    // report and the action-5 callback.
                    LogicResult result = ResponseParser.getInstance().parseStatus(jsonObject);
                    if (result.isSuccess()) {
                        DokiEventReport.reportLogin("wsLogin");
                        JSONObject dataObj = jsonObject.optJSONObject("data");
                        // This reply names the field "user_id", while the WeChat and open-platform
                        // replies use "userid".
                        int userId = dataObj.optInt("user_id");
                        String sign = dataObj.optString("sign");
                        // The static flag lets callers skip the background login, but the result
                        // below is still delivered.
                        if (!LoginState.skipBackgroundService) {
                            BackgroundSerivce.startUserLogin(MyApplication.getContext(), sign, userId, account, pwd, check);
                        }
                        // Str1 carries the sign and Arg1 the user id, the same layout used by the
                        // other success paths.
                        result.setStr1(sign);
                        result.setArg1(userId);
                        logicCallback(result, 1);
                    } else {
                        // Server-side rejections report the raw return code, unlike transport
                        // failures, which reportError maps to 2 or 4.
                        reportErrorCode("wsLogin",result.getReturnCode());
                        logicCallback(result.getMessage(), 5);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error, int requestCode) {
                    reportError("wsLogin", error);
                    handleError(error);
                }
            }, account, pwd, 1, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only SERVER (reported as 4) and NETWORK (reported as 2) errors are reported; other error
     * types send no report.
     */
    private void reportError(String platform, VolleyError error) {
        switch (error.getType()) {
            case SERVER:
                //服务器错误
                DokiEventReport.reportLoginFail(platform, 4);
                break;
            case NETWORK:
                //网络错误
                DokiEventReport.reportLoginFail(platform, 2);
        }
    }

    private void reportErrorCode(String platform,int code){
            DokiEventReport.reportLoginFail(platform, code);

    }

    /**
     * Each branch ends with action code 5 and a message, so one error produces one failure
     * callback.
     */
    private void handleError(VolleyError vError) {
        switch (vError.getType()) {
            case SERVER:
                //服务器错误
                logicCallback(getContextString(R.string.server_err), 5);
                break;
            case NETWORK:
                //网络错误
                logicCallback(getContextString(R.string.other_net_err), 5);
                break;
            default:
                logicCallback("登录出错了", 5);
                break;
        }
    }

    // qq登录：获取用户信息
    public void loginQq(final JSONObject json) {
        // With no JSON there is no token to query with, so nothing is sent and no callback
        // follows.
        if (json == null) {
            return;
        }
        LoginApi.getInstance().getQqUserInfo(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject jsonObject, int requestCode) {
                // A missing "ret" defaults to -1, so such a reply counts as a failure.
                int retCode = jsonObject.optInt("ret", -1);
                String retMsg = jsonObject.optString("msg");
                if (retCode == 0) {
                    try {
                        // The QQ nickname and avatar URL are written into the caller's own object
                        // as "nickname" and "img", so the caller sees them through its reference
                        // as well as through the result.
                        json.putOpt("nickname", jsonObject.optString("nickname"));
                        json.putOpt("img", jsonObject.optString("figureurl_qq_1"));
                        LogicResult logicResult = new LogicResult();
                        logicResult.setReturnObject(json);
                        logicCallback(logicResult, 6);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogicResult logicResult = new LogicResult();
                        logicResult.setReturnObject(json);
                        logicCallback(logicResult, 7);
                    }
                } else {
                    // Failure paths still return the input object with code 7, so the caller keeps
                    // the tokens it passed in.
                    LogicResult logicResult = new LogicResult();
                    logicResult.setReturnObject(json);
                    logicCallback(logicResult, 7);
                }

            }

            @Override
            public void onErrorResponse(VolleyError vError, int requestCode) {
                LogicResult logicResult = new LogicResult();
                logicResult.setReturnObject(json);
                logicCallback(logicResult, 7);
            }
        }, json.optString("access_token"), json.optString("openid"), 0, tag);
    }

    //微信登录
    public void loginWechat(String code) {
        LoginApi.getInstance().wxLogin(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject jsonObject, int requestCode) {
                LogicResult logicResult = ResponseParser.getInstance().parseStatus(jsonObject);
                JSONObject dataObj = jsonObject.optJSONObject("data");
                // Success needs both a success status and a "data" object; anything else falls to
                // the failure branch.
                if (logicResult.isSuccess() && dataObj != null) {
                    DokiEventReport.reportLogin(toPlatformName("Wechat"));
                    String sign = dataObj.optString("sign");
                    int userId = dataObj.optInt("userid");
                    // Defaults to 1, so a reply without the field does not trigger the bind-mobile
                    // event, which fires only on 0.
                    int isBindMobile = dataObj.optInt("isBindMobile", 1);
                    KGLog.d("isBindMobile  :"+isBindMobile);
                    // Only is_register equal to 1 marks a new user, and a missing field defaults
                    // to 0.
                    boolean isReg = dataObj.optInt("is_register", 0) == 1;
                    if (isReg) {
                        PopupManager.getInstance().markNewRegUser(userId);
                    }
                    if (!LoginState.skipBackgroundService) {
                        // Skipping the background service also suppresses the bind-mobile event.
                        notifyBindMobile(isBindMobile);
                        BackgroundSerivce.startUserLogin(MyApplication.getContext(), sign, userId, "", "", false);
                    }
                    logicResult.setStr1(sign);
                    logicResult.setArg1(userId);
                    // The platform name goes in ReturnObject so a handler of action 3 can tell
                    // WeChat from other platforms.
                    logicResult.setReturnObject("Wechat");
                    logicCallback(logicResult, 3);
                } else {
                    // 20012 replaces the server message with a fixed lock message; both branches
                    // report the code.
                    if (logicResult.getReturnCode() == 20012) {//微信登录被锁定
                        reportErrorCode(toPlatformName("Wechat"),logicResult.getReturnCode());
                        logicCallback("用户被锁定", 5);
                    } else {
                        reportErrorCode(toPlatformName("Wechat"),logicResult.getReturnCode());
                        logicCallback(logicResult.getMessage(), 5);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int requestCode) {
                reportError(toPlatformName("Wechat"), error);
                handleError(error);
            }
        }, code, 2, tag);
    }

    // 第三方登录
    public void loginOpenPlatform(final ThirdPartyInfo thirdPartyInfo, final String platform, final String nickname) {
        LoginApi.getInstance().openLogin(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject jsonObject, int requestCode) {
                // Open-platform replies are parsed with parseStandard, whereas account and WeChat
                // replies use parseStatus.
                LogicResult logicResult = ResponseParser.getInstance().parseStandard(jsonObject);
                if (logicResult.isSuccess()) {
                    DokiEventReport.reportLogin(toPlatformName(platform));
                    JSONObject dataObj = jsonObject.optJSONObject("data");
                    int userId = dataObj.optInt("userid");
                    String sign = dataObj.optString("sign");
                    int isBindMobile = dataObj.optInt("isBindMobile", 1);
                    KGLog.d("isBindMobile  :"+isBindMobile);
                    if (!LoginState.skipBackgroundService) {
                        notifyBindMobile(isBindMobile);
                        BackgroundSerivce.startUserLogin(MyApplication.getContext(), sign, userId, "", "", false);
                        // For Sina Weibo the account details are stored and the follower upload
                        // chain starts; expiresIn must parse as a long at this point.
                        if (platform.equals("SinaWeibo")) {
                            SinaInfo.saveSinaInfo(thirdPartyInfo.getOpenId(), thirdPartyInfo.getToken(),
                                    Long.valueOf(thirdPartyInfo.getExpiresIn()), thirdPartyInfo.getUserName());
                            loadFriendsRelationship(thirdPartyInfo);
                        }
                    }
                    logicResult.setStr1(sign);
                    logicResult.setArg1(userId);
                    logicResult.setReturnObject(platform);
                    logicCallback(logicResult, 3);
                } else {
                    // On 36008 or 20002, registration is started with the same info and nothing is
                    // reported; the final result then comes from registerOpenPlatform's listener.
                    if (logicResult.getReturnCode() == 36008 || logicResult.getReturnCode() == 20002) {
                        registerOpenPlatform(thirdPartyInfo, platform, nickname);
                    } else if (logicResult.getReturnCode() == 20012) {//用户被锁定
                        reportErrorCode(toPlatformName(platform),logicResult.getReturnCode());
                        logicCallback("用户被锁定", 5);
                    } else {
                        reportErrorCode(toPlatformName(platform),logicResult.getReturnCode());
                        logicCallback(logicResult.getMessage(), 5);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int requestCode) {
                reportError(toPlatformName(platform), error);
                handleError(error);
            }
        }, thirdPartyInfo, platform, nickname, 2, tag);
    }

    /**
     * Posts a VerificationInfoEntity on the EventBus only when the flag is 0; any other value does
     * nothing.
     */
    private void notifyBindMobile(int isBindMobile) {
        if (isBindMobile == 0) {
            VerificationInfoEntity verificationInfoEntity = new VerificationInfoEntity();
            verificationInfoEntity.setIsBindMobile(isBindMobile);
            EventBus.getDefault().post(verificationInfoEntity);
        }
    }

    // 第三方平台注册
    public void registerOpenPlatform(final ThirdPartyInfo myThirdPartyInfo,final String platform, String nickname) {
        // Uses request code 5 and mirrors loginOpenPlatform's success handling, including the Sina
        // Weibo follow-up.
        LoginApi.getInstance().openRegister(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject jsonObject, int requestCode) {
                LogicResult logicResult = ResponseParser.getInstance().parseStandard(jsonObject);
                if (logicResult.isSuccess()) {
                    DokiEventReport.reportLogin(toPlatformName(platform));
                    JSONObject dataObj = jsonObject.optJSONObject("data");
                    int userId = dataObj.optInt("userid");
                    String sign = dataObj.optString("sign");
                    int isBindMobile = dataObj.optInt("isBindMobile", 1);
                    // Each successful registration marks the user as newly registered, whereas the
                    // WeChat flow checks is_register first.
                    PopupManager.getInstance().markNewRegUser(userId);
                    KGLog.d("openReg  isBindMobile :"+isBindMobile);
                    if (!LoginState.skipBackgroundService) {
                        notifyBindMobile(isBindMobile);
                        BackgroundSerivce.startUserLogin(MyApplication.getContext(), sign, userId, "", "", false);
                        if (platform.equals("SinaWeibo")) {
                            SinaInfo.saveSinaInfo(myThirdPartyInfo.getOpenId(), myThirdPartyInfo.getToken(),
                                    Long.valueOf(myThirdPartyInfo.getExpiresIn()), myThirdPartyInfo.getUserName());
                            loadFriendsRelationship(myThirdPartyInfo);
                        }

                    }
                    logicResult.setStr1(sign);
                    logicResult.setArg1(userId);
                    logicResult.setReturnObject(platform);
                    logicCallback(logicResult, 3);
                } else {
                    // There is no special case for 20012 here, so the server's message is shown
                    // for every failure.
                    reportErrorCode(toPlatformName(platform),logicResult.getReturnCode());
                    logicCallback(logicResult.getMessage(), 5);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int requestCode) {

                reportError(toPlatformName(platform), error);
                handleError(error);
            }
        }, myThirdPartyInfo, nickname, 5, tag);
    }

    /**
     * Returns the name unchanged, so report labels equal the platform strings passed in, e.g.
     * "Wechat".
     */
    private String toPlatformName(String platform) {
        return platform;
    }

    /**
     * Starts the Weibo chain with request code 3, whose reply is handled by case 3 of
     * onResponseJson below.
     */
    public void loadFriendsRelationship(ThirdPartyInfo thirdPartyInfo) {
        WeiboFriendsApi.getInstance().getWeiboFollowers(thirdPartyInfo.getToken(), thirdPartyInfo.getOpenId(), 0, 200,
                3, tag, this);
    }

    /**
     * Uses request code 1, so the reply is handled by case 1 of onResponseJson below.
     */
    public void loadSinaFriends(String token, String openId) {
        WeiboFriendsApi.getInstance().getWeiboFriends(token, openId, 0, 200,
                1, tag, this);
    }


    // 记录每日登录时间
    public void recordDailyLogin() {
        // Errors are ignored and only a successful reply has an effect; fetchUserSign may also
        // return without sending anything.
        LoginApi.getInstance().fetchUserSign(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject jsonObject, int requestCode) {
                if (jsonObject == null)
                    return;

                LogicResult logicResult = ResponseParser.getInstance().parseStatus(jsonObject);
                if (logicResult.isSuccess()) {
                    // Stores the current time as the last daily login, so nothing is recorded when
                    // the request fails.
                    PrefsHelper.putLong(MyApplication.getContext(), "key_last_daily_login_time", System.currentTimeMillis());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int requestCode) {

            }
        }, UserApi.getUserId(), 7, tag);
    }

    @Override
    public void onResponseJson(JSONObject jsonObject, int requestCode) {
        // Request codes chain: case 3 parses followers and saves them with 4, case 4 fetches
        // friends with 1, and case 1 saves those with 6, which no case handles, ending the chain.
        switch (requestCode) {
            case 1:
                KGLog.d("debug", "微博list-->" + jsonObject.toString());
                LogicResult logicResult = new LogicResult();

                List<SinaUser> saveList = new ArrayList<>();
                if (jsonObject != null) {
                    try {
                        JSONArray array = jsonObject.optJSONArray("users");
                        // If "users" is missing the array is null; the resulting exception is
                        // caught below and nothing is uploaded.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject json = array.optJSONObject(i);
                            SinaUser user = new SinaUser();
                            user.id = json.getString("id");
                            user.screen_name = json.getString("screen_name");
                            saveList.add(user);
                        }
                        StringBuilder weiboIds = new StringBuilder();
                        for (int i = 0; i < saveList.size(); i++) {
                            String name = saveList.get(i).screen_name;
                            KGLog.d("debug", "name-->" + name);
                            String id = saveList.get(i).id;
                            if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(name)) {
                                // Spaces are removed from each id and each entry becomes id_name
                                // plus a comma, e.g. id "12 3" with name "Ann" gives "123_Ann,".
                                weiboIds.append(id.replace(" ", "").trim());
                                weiboIds.append("_");
                                weiboIds.append(name);
                                weiboIds.append(",");
                            }
                        }
                        // Fewer than 2 characters means no entry was built; this return leaves the
                        // whole method and skips the upload.
                        if (weiboIds.length()<2)return;
                        // Drops the trailing comma, e.g. "1_a,2_b," becomes "1_a,2_b".
                        weiboIds.deleteCharAt(weiboIds.length() - 1);
                        String weibos = weiboIds.toString();
                        WeiboFriendsApi.getInstance()
                                .saveFriends(UserApi.getLoginSign(MyApplication.getContext())
                                        , weibos, 6, 1, tag, this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                break;
            case 3:
                List<SinaUser> list = new ArrayList<>();
                if (jsonObject != null) {
                    try {
                        int nextCursor = jsonObject.optInt("next_cursor");
                        int previousCursor = jsonObject.optInt("previous_cursor");
                        JSONArray array = jsonObject.optJSONArray("users");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject json = array.optJSONObject(i);

                            SinaUser user = new SinaUser();
                            user.id = json.getString("id");
                            user.screen_name = json.getString("screen_name");
                            list.add(user);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // If parsing failed partway, the users read so far stay in the list and are still
                // uploaded.
                StringBuilder weiboIds = new StringBuilder();
                for (int i = 0; i < list.size(); i++) {
                    String name = list.get(i).screen_name;
                    KGLog.d("debug", "name-->" + name);
                    String id = list.get(i).id;
                    if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(name)) {
                        weiboIds.append(id.replace(" ", "").trim());
                        weiboIds.append("_");
                        weiboIds.append(name);
                        weiboIds.append(",");
                    }
                }
                if (weiboIds.length()<2)return;
                weiboIds.deleteCharAt(weiboIds.length() - 1);
                String weibos = weiboIds.toString();
                KGLog.d("debug", "weiboIds-->" + weibos);
                WeiboFriendsApi.getInstance()
                        .saveFriends(UserApi.getLoginSign(MyApplication.getContext()),
                                weibos, 4, 0, tag, this);
                break;
            case 4:
                // Without stored Sina info there is no token or uid, so the chain stops here.
                if (SinaInfo.getSinaInfo() != null) {
                    loadSinaFriends(SinaInfo.getSinaInfo().token, SinaInfo.getSinaInfo().uid);
                }
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        // Only request code 2 surfaces an error to the caller; failures of the Weibo requests
        // handled by this listener are dropped.
        switch (requestCode) {
            case 2:
                handleError(error);
                break;
        }
    }
}
