/*
 * Drives carrier one-key login through the AuthnHelper SDK and completes it against the app
 * server. The constructor sets up the SDK and its page theme. startAuthLogin registers two custom
 * views, checks the phone-state permission and opens the SDK authorization page; a resultCode of
 * 103000 yields a token that LoginApi exchanges on actionId 0. The server reply either logs an
 * existing user in, or, when sign is empty, opens AllLoginActivity with a RegEntity for
 * registration. requestPhoneToken is a separate check that only reports whether the SDK returned
 * phone info, and results reach the caller through logicCallback with the CODE_ constants.
 */
package com.dalvotix.client.login.onekey.logic;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.ResponseParser;
import com.cmic.sso.sdk.AuthRegisterViewConfig;
import com.cmic.sso.sdk.AuthThemeConfig;
import com.cmic.sso.sdk.auth.AuthnHelper;
import com.cmic.sso.sdk.auth.LoginPageInListener;
import com.cmic.sso.sdk.auth.TokenListener;
import com.cmic.sso.sdk.utils.rglistener.CustomInterface;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.framework.component.log.Logger;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.login.onekey.AllLoginActivity;
import com.dalvotix.client.login.onekey.OneKeyLoginHelper;
import com.dalvotix.client.login.onekey.OneKeyLoginPanel2;
import com.dalvotix.client.login.onekey.quicklogin.UmcConfig;
import com.dalvotix.client.login.onekey.entity.RegEntity;
import com.dalvotix.client.service.BackgroundSerivce;
import com.dalvotix.client.util.GsonUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class OneKeyLogin extends BaseLogic implements JsonResponseListener{
    private String[] operatorNames = {"未知","移动","联通","电信"};
    private String[] networkNames = {"未知","数据流量","纯WiFi","流量+WiFi"};
    /**
     * Used for inflating views, permission requests, starting activities and SDK calls.
     */
    private Activity activity;
    public static final int CODE_VERIFY_SUCCESS_EVENT = 201901;
    public static final int CODE_VERIFY_FAIL_EVENT = 201902;
    public static final int CODE_AUTH_ERROR_EVENT = 201903;
    public static final int CODE_LOGIN_FAIL_EVENT = 201904;
    public static final int CODE_LOGIN_DONE_EVENT = 201905;
    private AuthnHelper authHelper;//一键登陆辅助工具类
    /**
     * initAuthSdk runs here, so authHelper is set before any public method uses it.
     */
    public OneKeyLogin(Activity activity,String TAG, LogicCallback callback) {
        super(TAG, callback);
        this.activity = activity;
        initAuthSdk();
    }

    /*
    判断是否移动用户
     */
    public boolean isChinaMobile(){
        boolean result = true;
        // getNetworkType reports operatorType and networkType as strings inside a JSON object.
        org.json.JSONObject networkTypeJson = authHelper.getNetworkType(activity);
        try {
            // Only an operatorType of 1 makes the result true; a missing key throws JSONException,
            // which the catch below turns into false.
            int operatorType = Integer.parseInt(networkTypeJson.getString("operatorType"));
            Integer.parseInt(networkTypeJson.getString("networkType"));
            Logger.debug("oneKeyLogin","获取网络和运营商:"+networkTypeJson.toString());
            result = operatorType == 1;
        } catch (JSONException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /*
    一键登陆
     */
    public void requestPhoneToken(){
        // Below API 23 permissions are granted at install time, so the info request goes ahead
        // directly.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(ActivityCompat.checkSelfPermission(MyApplication.getContext(),"android.permission.READ_PHONE_STATE")!= PackageManager.PERMISSION_GRANTED){
                // When the permission is missing, only the system dialog is requested, with code
                // 1000; no phone info request is made on this path.
                activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},1000);
            }else {
                fetchPhoneInfo();
            }
        }else {
            fetchPhoneInfo();
        }
    }

    //获取PhoneInfo
    private void fetchPhoneInfo(){
        // UmcConfig supplies the app id and secret the SDK needs.
        authHelper.getPhoneInfo(UmcConfig.appId , UmcConfig.appSecret, 8000, new TokenListener() {
            @Override
            public void onGetTokenComplete(int code, org.json.JSONObject js) {
                Logger.debug("oneKeyLogin",code+":"+js.toString());
                // Only resultCode 103000 counts as success: the success event carries an empty
                // LogicResult, and any other code sends the fail event with an empty message.
                if(js.optInt("resultCode") == 103000){
                    LogicResult result = new LogicResult();
                    logicCallback(result,CODE_VERIFY_SUCCESS_EVENT);
                }else {
                    logicCallback("",CODE_VERIFY_FAIL_EVENT);
                }
            }
        });
    }

    //调起一键登陆
    public void startAuthLogin(){
        // Custom views are registered before the permission check, so they are in place whenever
        // the auth page opens.
        setupAuthViews();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(ActivityCompat.checkSelfPermission(activity,"android.permission.READ_PHONE_STATE")!= PackageManager.PERMISSION_GRANTED){
                // Request code 3000 sets this apart from the phone-info request's 1000;
                // performAuthLogin is not called on this path.
                activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},3000);
            }else {
                performAuthLogin();
            }
        }else {
            performAuthLogin();
        }
    }

    //执行一键登陆
    private void performAuthLogin(){
        // An exposure report is sent each time the authorization flow starts.
        OneKeyLoginHelper.reportExposure2016();

        authHelper.loginAuth(UmcConfig.appId , UmcConfig.appSecret, new TokenListener() {

            @Override
            public void onGetTokenComplete(int code, org.json.JSONObject js) {
                // the response carries the login token, so only the result code is logged
                Logger.debug("oneKeyLogin",code+":"+js.optInt("resultCode"));

                // For 103000, the token goes to the server with actionId 0, whose reply is handled
                // in onResponseJson case 0.
                if(js.optInt("resultCode") == 103000){
                    //登陆成功
                    LoginApi.getInstance().loginByToken(OneKeyLogin.this,js.optString("token"),0,tag);
                    OneKeyLoginHelper.reportClick2017();

                }else if(js.optInt("resultCode") == 200020){
                    // Code 200020 only sends its own report; no callback event is raised for it.
                    OneKeyLoginHelper.reportClick2018();
                }else {
                    //登陆异常
                    logicCallback(js.optString("resultDesc"),CODE_AUTH_ERROR_EVENT);
                    // Other codes send the error event with the SDK's resultDesc text, then the
                    // same click report as the token case.
                    OneKeyLoginHelper.reportClick2017();
                }
            }
        });
    }
    //设置登陆页面
    private void setupAuthViews(){
        /*
        第三方登陆布局
         */
        View thridLoginView = activity.getLayoutInflater().inflate(R.layout.module_thrid_login, new RelativeLayout(activity),
                false);
        // The cast holds because inflating with a RelativeLayout parent and attachToRoot false
        // gives the view RelativeLayout params.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) thridLoginView.getLayoutParams();
        // The third-party login block is pinned to the bottom of its parent on the auth page.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        thridLoginView.setLayoutParams(layoutParams);
        // When the panel reports a finished login, the SDK auth page is closed.
        new OneKeyLoginPanel2(activity,thridLoginView).setLoginFinishListener(new OneKeyLoginPanel2.LoginFinishListener() {
            @Override
            public void onLoginFinished() {
                authHelper.quitAuthActivity();//关闭授权页面
            }
        });
        // Registered under the key thrid_login; the SDK click hook is empty, so it does nothing on
        // click.
        authHelper.addAuthRegistViewConfig("thrid_login",
                new AuthRegisterViewConfig.Builder().setView(thridLoginView).setRootViewId(0).setCustomInterface(new CustomInterface() {
                    @Override
                    public void onClick(Context context) {

                    }
                }).build());
        /*
        登陆其他方式布局
         */
        View otherView = activity.getLayoutInflater().inflate(R.layout.module_other, new RelativeLayout(activity),
                false);
        RelativeLayout.LayoutParams other_layoutParams = (RelativeLayout.LayoutParams) otherView.getLayoutParams();
        // The other-login block is centered horizontally.
        other_layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        otherView.setLayoutParams(other_layoutParams);
        // Clicking this view opens AllLoginActivity with show set to 0; the auth page is not
        // closed here.
        authHelper.addAuthRegistViewConfig("ohter",
                new AuthRegisterViewConfig.Builder().setView(otherView).setRootViewId(0).setCustomInterface(new CustomInterface() {
                    @Override
                    public void onClick(Context context) {
                        Intent intent = new Intent(activity, AllLoginActivity.class);
                        intent.putExtra("show", 0);
                        activity.startActivity(intent);
                    }
                }).build());
    }
    //初始化一键登陆授权
    private void initAuthSdk(){
        // SDK debug mode is switched on each time a OneKeyLogin is constructed.
        AuthnHelper.setDebugMode(true);
        // The application context, not the activity, is given to the SDK instance.
        authHelper = AuthnHelper.getInstance(MyApplication.getContext());
        authHelper.SMSAuthOn(false);//关闭SDK自带短信登陆
        authHelper.setPageInListener(new LoginPageInListener() {
            @Override
            public void onLoginPageInComplete(String id, org.json.JSONObject js) {
                // Only page-in id 200087 is logged; other ids and the JSON payload are ignored.
                if(id.equals("200087")){
                    Log.d("initSDK", "page in---------------");

                }
            }
        });
        // Colors are 0xAARRGGBB ints; setPrivacyState is set to false and later to true within the
        // same chain.
        authHelper.setAuthThemeConfig(new AuthThemeConfig.Builder()
                .setStatusBar(0xFF00BBB3, false)
                .setAuthNavTransparent(false)
                .setNavColor(0xFF00BBB3)
                .setNavReturnImgPath("umcsdk_return_bg")
                .setNavTextColor(0xFFFFFFFF)
                .setNavText("登录统一认证", 0xFFFFFFFF, 18)

                .setLogoImgPath("umcsdk_mobile_logo")
                .setLogoWidthDip(92)
                .setLogoHeightDip(92)
                .setLogoOffsetY(93)
                .setLogoHidden(false)

                .setNumberColor(0xFF2A2A2A)
                .setNumberSize(20)
                .setNumFieldOffsetY(161)

                .setSloganTextColor(0xFF999999)
                .setSloganText(10, 0x9A3A404C)
                .setSloganOffsetY(221)

                .setLogBtnTextColor(0xFFFFFFFF)
                .setLogBtnImgPath("umcsdk_login_btn_bg")
                .setLogBtn(-1, 45)
                .setLogBtnMargin(30)
                .setLogBtnText("本机号码一键登录", 0xFFFFFFFF, 16)
                .setLogBtnOffsetY(241)

                .setSwitchAccTextColor(0xFF329AF3)
                .setSwitchAccHidden(true)
                .setSwitchAccTex("切换账号",0xFF329AF3,14)
                .setSwitchOffsetY(310)
                .setCheckBoxImgPath("umcsdk_check_image", "umcsdk_uncheck_image",15,15)
                .setPrivacyState(false)
                .privacyAlignment("登录代表同意","用户服务协议","http://mobileapi.songsite.example/other/permission","隐私政策","http://www.songsite.example/topic/help/agreement.html",
                        "")
                .setPrivacyText(12,0xFF8E8E8E,0xFF48AAFD,true)

                .setPrivacyOffsetY_B(19)
                .setPrivacyMargin(70)
                .setPrivacyState(true)
                .build());
    }
    @Override
    public void onResponseJson(JSONObject jsonObject, int actionId) {
        // Only actionId 0, the token exchange, is handled; other ids are ignored.
        LogicResult logicResult = ResponseParser.getInstance().parse(jsonObject);
        switch (actionId){
            case 0:
                // Success without a data object is treated as a login failure.
                if(logicResult.isSuccess() && jsonObject.optJSONObject("data") != null) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    String signTemp = data.optString("sign");
                    // An empty sign, which also covers a missing one since optString returns an
                    // empty string, means no account exists yet: data becomes a RegEntity passed
                    // to AllLoginActivity with show set to 1, and no callback event fires.
                    if (signTemp.isEmpty()) {//注册登陆
                        Intent intent = new Intent(activity, AllLoginActivity.class);
                        intent.putExtra("show", 1);
                        intent.putExtra("regEntity", (Serializable) GsonUtil.getInstall().fromJson(jsonObject.optString("data"), RegEntity.class));
                        activity.startActivity(intent);
                        authHelper.quitAuthActivity();//关闭授权页面
                        Logger.debug("登录计时","关闭授权页注册"+System.currentTimeMillis());
                    } else {//老用户登陆
                        // Unlike MobileRegister and SmsLogin, this path starts the background
                        // login without checking LoginResult.isBackgroundDisabled.
                        int id = data.optInt("userid");
                        String sign = data.optString("sign");
                        BackgroundSerivce.startUserLogin(MyApplication.getContext(), sign, id, "", "", false);
                        PlayerController.setCurrentSong(PlayerController.fetchCurrentSong());
                        // The done event carries the parsed result without putting id or sign on
                        // it; the auth page is closed after the callback.
                        logicCallback(logicResult, CODE_LOGIN_DONE_EVENT);
                        authHelper.quitAuthActivity();//关闭授权页面
                        Logger.debug("登录计时","关闭授权页登录"+System.currentTimeMillis());
                    }
                }else {
                    // Covers both a failed result and a success with no data object.
                    logicCallback(logicResult, CODE_LOGIN_FAIL_EVENT);
                }
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int actionId) {
        switch (actionId){
            case 0:
                // Transport errors on the token exchange become the common error text under
                // CODE_LOGIN_FAIL_EVENT.
                logicCallback(getCommonErrString(error),CODE_LOGIN_FAIL_EVENT);
                break;
        }
    }
}
