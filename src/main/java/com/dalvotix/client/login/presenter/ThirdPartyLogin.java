/*
 * Runs password login and third-party login (WeChat, QQ, Sina Weibo) through LoginApi. Outcomes
 * reach the LogicCallback as code 1 for password-login success, 3 for third-party login or
 * registration success, and 5 for any failure. Each login uses its own anonymous listener. A
 * third-party login rejected with return code 36008 or 20002 falls through to openRegister. On
 * success, unless LoginResult.isBackgroundDisabled is set, BackgroundSerivce is started with the
 * sign and user id. For Sina Weibo, the token info is also saved and follower and friend lists are
 * fetched and uploaded, with this object as listener. Outcomes are also reported through
 * DokiEventReporter.
 */
package com.dalvotix.client.login.presenter;

import android.text.TextUtils;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.ResponseParser;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.doki.DokiEventReporter;
import com.dalvotix.client.find.FriendsRelationship.api.WeiboFriendsApi;
import com.dalvotix.client.find.FriendsRelationship.entity.SinaInfo;
import com.dalvotix.client.find.FriendsRelationship.entity.SinaUser;
import com.dalvotix.client.login.ThirdPartyInfo;
import com.dalvotix.client.login.config.LoginResult;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.service.BackgroundSerivce;
import com.dalvotix.client.verification.entity.VerificationInfoEntity;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThirdPartyLogin extends BaseLogic implements JsonResponseListener {

    public ThirdPartyLogin(String tag, LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    // 登录
    public void login(final String username, final String password, final boolean needPreShared) {
        // 开始登录
        LoginApi.getInstance().login(new JsonResponseListener() {
            // On success, the user id and sign are read from data and the login is reported. The
            // background service is started with the plain username, password and needPreShared
            // unless disabled. The caller then gets code 1, with the sign in str1 and the id in
            // arg1.
            @Override
            public void onResponseJson(JSONObject json, int requestId) {
                // 解析json
                LogicResult result = ResponseParser.getInstance().parse(json);
                if (result.isSuccess()) {
                    DokiEventReporter.reportLogin("wsLogin");
                    // 登录成功
                    JSONObject data = json.optJSONObject("data");
                    int id = data.optInt("userid");
                    String sign = data.optString("sign");
                    // 开启后台服务
                    if(!LoginResult.isBackgroundDisabled) {
                        BackgroundSerivce.startUserLogin(MyApplication.getContext(), sign, id, username, password, needPreShared);
                    }
                    result.setStr1(sign);
                    result.setArg1(id);
                    logicCallback(result, 1);
                } else {
                    // On rejection, the server's return code is reported as the failure reason,
                    // and only the message text goes to the caller with code 5.
                    reportResultCode("wsLogin", result.getReturnCode());
                    // 登录失败
                    logicCallback(result.getMessage(), 5);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int requestId) {
                // Network and server failures are both reported and shown. Other error types still
                // reach the caller through the default branch of showErrorMessage.
                reportError("wsLogin", error);
                showErrorMessage(error);
            }
        }, username, password, 1, tag);
    }

    /**
     * Maps the error type to a report code: SERVER becomes 4 and NETWORK becomes 2. Any other type
     * is not reported.
     */
    private void reportError(String loginMethod, VolleyError error) {
        switch (error.getType()) {
            case SERVER:
                DokiEventReporter.reportLoginFail(loginMethod, 4);
                break;
            case NETWORK:
                DokiEventReporter.reportLoginFail(loginMethod, 2);
                break;
            default:
                break;
        }
    }

    private void reportResultCode(String platform, int code) {
        DokiEventReporter.reportLoginFail(platform, code);
    }

    /**
     * Every error ends as callback code 5. Only the message depends on the type, and types other
     * than SERVER and NETWORK get a fixed text.
     */
    private void showErrorMessage(VolleyError error) {
        switch (error.getType()) {
            case SERVER:
                logicCallback(getContextString(R.string.server_err), 5);
                break;
            case NETWORK:
                logicCallback(getContextString(R.string.other_net_err), 5);
                break;
            default:
                logicCallback("登录出错了", 5);
        }
    }


    // 第三方登录入口
    public void openLogin(final ThirdPartyInfo thirdPartyInfo, final String platform, final String username) {
        // 开始登录
        LoginApi.getInstance().openLogin(new JsonResponseListener() {
            // Third-party login success. isBindMobile defaults to 1 when the field is absent, so
            // only an explicit 0 from the server posts the bind-mobile event.
            @Override
            public void onResponseJson(JSONObject json, int requestId) {
                // 解析json
                LogicResult result = ResponseParser.getInstance().parse(json);
                if (result.isSuccess()) {
                    // 登录成功
                    DokiEventReporter.reportLogin(toPlatformName(platform));
                    JSONObject data = json.optJSONObject("data");
                    int uid = data.optInt("userid");
                    String sign = data.optString("sign");
                    int isBindMobile = data.optInt("isBindMobile", 1);
                    KGLog.d("isBindMobile  :" + isBindMobile);
                    // 开启后台服务
                    if(!LoginResult.isBackgroundDisabled) {
                        postBindMobileEvent(isBindMobile);
                        BackgroundSerivce.startUserLogin(MyApplication.getContext(), sign, uid, "", "", false);
                        // For Sina Weibo, openId, token, expiry and user name are stored in
                        // SinaInfo first. The expiry is parsed with Long.valueOf, so a non-numeric
                        // expiresIn throws here. The follower fetch then starts.
                        if (platform.equals(SinaWeibo.NAME)) {
                            SinaInfo.saveSinaInfo(thirdPartyInfo.getOpenId(), thirdPartyInfo.getToken(), Long.valueOf(thirdPartyInfo.getExpiresIn()),thirdPartyInfo.getUserName());
                            fetchFriends(thirdPartyInfo);
                        }
                    }
                    result.setStr1(sign);
                    result.setArg1(uid);
                    logicCallback(result, 3);
                } else {
                    // A 36008 or 20002 reply sends no callback and no failure report. Registration
                    // is started with the same info, and its listener later answers with 3 or 5.
                    // 20012 and all other codes are reported and returned as code 5.
                    if (result.getReturnCode() == 36008 || result.getReturnCode() == 20002) {
                        // 返回 36008 或 20002 时改走第三方注册
                        openRegister(thirdPartyInfo, platform, username);
                    } else if (result.getReturnCode() == 20012) {
                        reportResultCode(toPlatformName(platform), result.getReturnCode());
                        logicCallback("用户被锁定", 5);
                    } else {
                        reportResultCode(toPlatformName(platform), result.getReturnCode());
                        logicCallback(result.getMessage(), 5);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int requestId) {
                reportError(toPlatformName(platform), error);
                showErrorMessage(error);
            }
        }, thirdPartyInfo, platform, username, 2, tag);
    }

    /**
     * Posts a VerificationInfoEntity on the default EventBus only when isBindMobile is 0. For
     * example, 1 or the default posts nothing.
     */
    private void postBindMobileEvent(int isBindMobile) {
        if (isBindMobile == 0) {
            VerificationInfoEntity entity = new VerificationInfoEntity();
            entity.setIsBindMobile(isBindMobile);
            EventBus.getDefault().post(entity);
        }
    }


    /**
     * Turns the ShareSDK platform name into a fixed label for event reporting. Names other than
     * the three known platforms are returned unchanged.
     */
    private String toPlatformName(String originPlatform) {
        String name = originPlatform;
        if (TextUtils.equals(originPlatform, Wechat.NAME)) {
            name = "Wechat";
        } else if (TextUtils.equals(originPlatform, QQ.NAME)) {
            name = "QQ";
        } else if (TextUtils.equals(originPlatform, SinaWeibo.NAME)) {
            name = "SinaWeibo";
        }
        return name;
    }

    // 第三方账号注册
    public void openRegister(ThirdPartyInfo thirdPartyInfo, final String platform, final String username) {
        // Sent with request id 5. Success repeats openLogin's handling and callback code 3, so the
        // caller sees the same result shape whether the session came from login or registration.
        // There is no fallback here: every rejection is reported and returned as code 5.
        LoginApi.getInstance().openRegister(new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject json, int requestId) {
                // 解析json
                LogicResult result = ResponseParser.getInstance().parse(json);
                if (result.isSuccess()) {
                    // 注册成功
                    DokiEventReporter.reportLogin(toPlatformName(platform));
                    JSONObject data = json.optJSONObject("data");
                    int id = data.optInt("userid");
                    String sign = data.optString("sign");
                    int isBindMobile = data.optInt("isBindMobile", 1);
                    KGLog.d("openReg  isBindMobile :" + isBindMobile);
                    if(!LoginResult.isBackgroundDisabled) {
                        postBindMobileEvent(isBindMobile);
                        // 开启后台服务
                        BackgroundSerivce.startUserLogin(MyApplication.getContext(), sign, id, "", "", false);
                        if (platform.equals(SinaWeibo.NAME)) {
                            SinaInfo.saveSinaInfo(thirdPartyInfo.getOpenId(), thirdPartyInfo.getToken(), Long.valueOf(thirdPartyInfo.getExpiresIn()),thirdPartyInfo.getUserName());
                            fetchFriends(thirdPartyInfo);
                        }
                    }
                    result.setStr1(sign);
                    result.setArg1(id);
                    logicCallback(result, 3);
                } else {
                    reportResultCode(toPlatformName(platform), result.getReturnCode());
                    logicCallback(result.getMessage(), 5);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int requestId) {
                reportError(toPlatformName(platform), error);
                showErrorMessage(error);
            }
        }, thirdPartyInfo, username, 5, tag);
    }

    public void fetchFriends(ThirdPartyInfo info) {
        // Request id 3 with this object as listener, so the follower list lands in case 3 of
        // onResponseJson.
        WeiboFriendsApi.getInstance().getWeiboFollowers(info.getToken(), info.getOpenId(), 0, 200, 3, tag, this);
    }

    public void fetchFriendsByToken(String token,String sinaUid){
        // Request id 1 with this object as listener, so the friend list lands in case 1 of
        // onResponseJson.
        WeiboFriendsApi.getInstance().getWeiboFriends(token, sinaUid, 0, 200, 1, tag, this);
    }

    @Override
    public void onResponseJson(JSONObject json, int requestId) {
        switch (requestId) {
            case 1:
                KGLog.d("debug", "微博list-->" + json.toString());
                LogicResult result = new LogicResult();
                List<SinaUser> datas = new ArrayList<SinaUser>();
                // Parsing and saving share one try block. A missing users array, or a user without
                // id or screen_name, aborts the whole case and nothing is saved.
                if (json != null) {
                    try {
                        JSONArray jsonArray = json.optJSONArray("users");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            SinaUser user = new SinaUser();
                            user.id = jsonObject.getString("id");
                            user.screen_name = jsonObject.getString("screen_name");

                            datas.add(user);
                        }

                        if(datas !=null){
                            StringBuilder  stringBuilder = new StringBuilder();
                            for(int i=0;i<datas.size();i++){
                                String name = datas.get(i).screen_name;
                                KGLog.d("debug","name-->"+name);
                                //id_name,
                                String id = datas.get(i).id;
                                if(!TextUtils.isEmpty(id)&&!TextUtils.isEmpty(name)) {
                                    // Spaces are stripped from the id and each entry is followed
                                    // by a comma. For example, users ("12 3", "Ann") and ("45",
                                    // "Bo") give "123_Ann,45_Bo," before the last comma is
                                    // removed.
                                    stringBuilder.append(id.replace(" ","").trim()).append("_") .append(name).append(",");
                                }

                            }
                            // Any appended entry is at least four characters long, so this check
                            // only skips the upload when no user had both an id and a name.
                            if(stringBuilder.length()>=2){
                                stringBuilder.deleteCharAt(stringBuilder.length()-1);
                                String weiboIds = stringBuilder.toString();
                                WeiboFriendsApi.getInstance().saveFriends(UserApi.getLoginSign(MyApplication.getContext()), weiboIds, 6, 1, tag, this);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 3:
                List<SinaUser> datas1 = new ArrayList<SinaUser>();
                if (json != null) {
                    // Here only the parsing is guarded. If a bad user entry stops the loop, the
                    // users collected before it are still uploaded, unlike case 1.
                    try {

                        int  next_cursor = json.optInt("next_cursor");
                        int previous_cursor = json.optInt("previous_cursor");
                        JSONArray jsonArray = json.optJSONArray("users");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            SinaUser user = new SinaUser();
                            user.id = jsonObject.getString("id");
                            user.screen_name = jsonObject.getString("screen_name");
                            datas1.add(user);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                StringBuilder  stringBuilder = new StringBuilder();
                for(int i=0;i<datas1.size();i++){
                    String name = datas1.get(i).screen_name;
                    KGLog.d("debug","name-->"+name);
                    String id = datas1.get(i).id;
                    if(!TextUtils.isEmpty(id)&&!TextUtils.isEmpty(name)) {
                        stringBuilder.append(id.replace(" ","").trim()).append("_") .append(name).append(",");
                    }
                }
                if(stringBuilder.length()>=2){
                    stringBuilder.deleteCharAt(stringBuilder.length()-1);
                    String weiboIds = stringBuilder.toString();
                    KGLog.d("debug","weiboIds-->"+weiboIds);
                    // Uploads the list under the login sign currently stored in UserApi.
                    WeiboFriendsApi.getInstance().saveFriends(UserApi.getLoginSign(MyApplication.getContext()), weiboIds, 4, 0, tag, this);

                }

                break;

            case 4:
                // Nothing is fetched when no Sina info has been saved.
                SinaInfo sinaInfo = SinaInfo.getSinaInfo();
                if(sinaInfo!=null)
                fetchFriendsByToken(sinaInfo.token,sinaInfo.uid);
                break;

        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestId) {
        // Only request id 2 reaches the caller. Errors for any other request id are dropped
        // without a callback.
        switch (requestId) {
            case 2:
                showErrorMessage(error);
                break;
        }
    }
}
