/*
 * Turns a deep link that carries Base64-encoded JSON params into a login result, using three
 * network steps on the background handler. onCreate (after the parent loads the config) registers
 * the error callback and parses the launching intent. It then computes appVersionCode, clientTime
 * and the MD5 sign that buildBaseParams reuses. handleUri decodes the params into thirdPartParams
 * and posts MSG_BG_GET_GETOPEN_INFO. handleBackgroundMessage chains the request builders with the
 * ThirdPartApi fetch calls and then posts success, or shows a toast and finishes. handleUiMessage
 * closes the loading dialog, passes userInfo to KugouQuickLogin and finishes.
 */
package com.bravenor.kugouthirdpartlogin;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.zaltatro.framework.component.base.BaseApplication;
import com.zaltatro.framework.component.debug.KGLog;
import com.bravenor.kugouthirdpartlogin.auth.ThirdPartApi;
import com.bravenor.kugouthirdpartlogin.c.LoadingDialog;
import com.bravenor.kugouthirdpartlogin.e.KugouOpenInfo;
import com.bravenor.kugouthirdpartlogin.f.DeviceUtils;
import com.bravenor.kugouthirdpartlogin.f.Md5Utils;
import com.dalvotix.client.ums.request.crypto.RsaUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户信息
 */
public class KugouGetInfoActivity extends LoginCommActivity {
    /**
     * Written on the background thread by handleBackgroundMessage and read on the UI thread when
     * MSG_UI_LOGIN_SUCCESS arrives.
     */
    protected KugouOpenInfo userInfo;
    /**
     * Decoded text of the "params" extra; createPostThirdToken parses it as JSON, so malformed
     * text ends in the parse-error toast.
     */
    private String thirdPartParams;
    private LoadingDialog loadingDialog;

    /**
     * Placeholder until onCreate replaces it with getAppVersionCode(), which itself falls back to
     * 1024 on failure.
     */
    private long appVersionCode = 1024;
    /**
     * Set once in onCreate together with clientTime; buildBaseParams and createPostLoginByToken
     * both read them, so every request from one instance carries the same key and time.
     */
    private String sign;
    private long clientTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The portrait lock is skipped only on API 26 and 27 (O and O_MR1).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O && Build.VERSION.SDK_INT != Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_kugou_get_info);
        initDialog();

        registerResultCallback();

        // Later deep links arrive through onNewIntent and take the same path.
        handleIntent(getIntent());

        appVersionCode = getAppVersionCode();
        // Whole seconds: a reading of 12345678 ms becomes 12345.
        clientTime = System.currentTimeMillis() / 1000;
        // Lowercase MD5 of plain string concatenation, e.g. appId "a", appKey "b", version 1024,
        // time 12345 hashes "ab102412345".
        sign = Md5Utils.md5(appId + appKey + appVersionCode + clientTime).toLowerCase();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the shared ThirdPartApi singleton whose callback this activity set in
        // registerResultCallback.
        ThirdPartApi.getInstance().reset();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A running instance that receives a new link parses it in place.
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        Uri data = intent.getData();
        if (data == null) {
            return;
        }

        handleUri(intent, data);
    }

    private void handleUri(Intent intent, Uri uri) {
        if (!uri.getScheme().equals("wusingapps")) {
            return;
        }

        if (!uri.getHost().equals("app.kugou.login")) {
            return;
        }

        if (uri.getPath().equals("/main")) {
            thirdPartParams = intent.getStringExtra("params");
            // If params is empty and the "quick" extra is true, the user is told login was
            // cancelled and the screen closes; otherwise the screen stays open with nothing
            // started.
            if (!TextUtils.isEmpty(thirdPartParams)) {
                thirdPartParams = new String(Base64.decode(thirdPartParams, Base64.DEFAULT));
            } else {
                if (intent.getBooleanExtra("quick", false)) {
                    showToastAndFinish("取消登录");
                }
                return;
            }
            // With no network the screen closes after a toast and no request is queued.
            if (!DeviceUtils.isNetworkAvailable(this)) {
                showToastAndFinish("无网络连接");
            } else {
                mBackgroundHandler.sendEmptyMessage(KugouLoginActivity.MSG_BG_GET_GETOPEN_INFO);
            }
        }
    }

    private void initDialog(){
        loadingDialog = new LoadingDialog(this);
    }

    private void registerResultCallback() {
        // Any error reported by ThirdPartApi ends this screen after a toast.
        ThirdPartApi.getInstance().setCallback(new ThirdPartApi.ResultCallback() {
            @Override
            public void onError(String errorMsg) {
                showToastAndFinish(errorMsg);
            }
        });
    }

    /**
     * Safe to call from the background thread, because both the toast and finish go through
     * mUiHandler; finish is posted 500 ms later so the toast message is handled first.
     */
    private void showToastAndFinish(String msg) {
        Message msgUI = mUiHandler.obtainMessage();
        msgUI.what = KugouLoginActivity.MSG_UI_TOAST;
        msgUI.obj = msg;
        mUiHandler.sendMessage(msgUI);
        mUiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        },500);
    }

    @Override
    protected void handleUiMessage(Message msg) {
        // Messages that arrive after finish() are dropped.
        if (isFinishing()) {
            return;
        }

        KGLog.d("Thread name :" + Thread.currentThread().getName());
        // Every UI message, whether a toast or success, ends the loading state.
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }

        switch (msg.what) {
            case KugouLoginActivity.MSG_UI_TOAST:
                showToast((String) msg.obj);
                break;
            case KugouLoginActivity.MSG_UI_LOGIN_SUCCESS:
                //成功返回数据
                KugouQuickLogin.getInstance().dispatchLoginResult(userInfo);
                finish();
                break;
        }
    }

    @Override
    protected void handleBackgroundMessage(Message msg) {
        if (msg.what != KugouLoginActivity.MSG_BG_GET_GETOPEN_INFO) {
            return;
        }

        try {
            // The dialog is shown through the UI handler because this method runs on the
            // background thread.
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.showLoading("登录中");
                }
            });
            //第一步：获取token
            //请求快速登录接口，解析跳转返回的参数得到key，p，time，clientver，publickey进行请求
            String postThirdToken = createPostThirdToken(thirdPartParams,
                    KugouQuickLogin.getInstance().getUserId());

            // Step 1: a null or empty result skips to the generic failure toast at the end.
            String code = ThirdPartApi.getInstance().fetchThirdToken(postThirdToken);

            if (code != null && !TextUtils.isEmpty(code)) {
                //第二步：通过token获取open信息，包含openid，access_token
                String postLoginByToken = createPostLoginByToken(code,
                        KugouQuickLogin.getInstance().getUserId());

                // Step 2 yields the openid and access token that step 3 needs.
                userInfo = ThirdPartApi.getInstance().fetchUserInfoByToken(postLoginByToken);

                //第三步：获取最终的用户信息userinfo
                String sign = ThirdPartApi.getInstance().fetchCode(appId,
                        userInfo.getOpenid(), userInfo.getAccessToken());

                // The value returned by fetchCode is passed as the code argument here, and the
                // result replaces userInfo; a null result also falls through to the generic
                // failure toast.
                userInfo = ThirdPartApi.getInstance().fetchAccessToken(appId, appKey, sign, redirectUri);

                if (userInfo != null) {
                    mUiHandler.sendEmptyMessage(KugouLoginActivity.MSG_UI_LOGIN_SUCCESS);
                    return;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showToastAndFinish("登录失败,解析数据异常");
            return;
        }
        showToastAndFinish("登录失败");
    }

    /**
     * 拼接发送token信息参数
     */
    public String createPostLoginByToken(String token, long instance) throws JSONException {
        // Key string handed to RsaUtil.encrypt to protect the token payload.
        String strMiApi = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCgYTbjK01lfrlaXTi81IAzO6GNWsNwntuh8Dvf/+4nVf5BGWLp3hjHyb79QUSJLybojsy17qz85eRau/vHiWVJRF4VMNT9A325ynTgV6ZTopgJoFQTiS1El7zU2CZxQd6Y/0EH74K0HDUlw3WZhb9nVxhufaiW2d6N4hPlRfvyKwIDAQAB";
        JSONObject pJsonObjByKey = new JSONObject()
                .put("clienttime", clientTime)
                .put("token", token);
        // The token is sent only inside the encrypted "p" field, next to clienttime.
        String strP = RsaUtil.encrypt(pJsonObjByKey.toString(), strMiApi);
        JSONObject baseParam = buildBaseParams();
        // The final body has appid, clientver, mid, clienttime and key from buildBaseParams, plus
        // userid and p.
        JSONObject jsonObjPost = baseParam
                .put("userid", instance)
                .put("p", strP);
        return jsonObjPost.toString();
    }

    /**
     * Fields shared by the token-login request, all computed in onCreate.
     */
    JSONObject buildBaseParams() throws JSONException {
        return new JSONObject()
                .put("appid", appId)
                .put("clientver", appVersionCode)
                .put("mid", getMid())
                .put("clienttime", clientTime)
                .put("key", sign);
    }

    /**
     * 拼接获取token的请求参数
     */
    public String createPostThirdToken(String strThridPartParams, long instance) throws JSONException {
        // optString gives "" for any missing field, so partial params still produce a body; only
        // malformed JSON throws.
        JSONObject jsonObject = new JSONObject(strThridPartParams);
        String key = jsonObject.optString("key", "");
        // The incoming "p" value is forwarded unchanged as "p" below.
        String pubkey = jsonObject.optString("p", "");
        String time = jsonObject.optString("time", "");
        String clientver = jsonObject.optString("clientver", "");
        String publickey = jsonObject.optString("publickey", "");

        String strThirdContent = new JSONObject()
                .put("third_appid", appId)
                .put("third_appkey", appKey)
                .toString();
        // The third-party id and key are RSA-encrypted with the publickey from params and sent as
        // third_content.
        String strThirdContentByRsa = RsaUtil.encrypt(strThirdContent, publickey);

        // Unlike buildBaseParams, this body takes time, clientver and key from the incoming params
        // and uses a fixed appid of "1005".
        JSONObject jsonObjPost = new JSONObject()
                .put("appid", "1005")
                .put("clientver", clientver)
                .put("mid", getMid())
                .put("clienttime", time)
                .put("key", key)
                .put("userid", instance)
                .put("p", pubkey)
                .put("third_content", strThirdContentByRsa);

        return jsonObjPost.toString();
    }

    private String getMid() {
        // Uses the application context, not this activity.
        return DeviceUtils.getDeviceId(BaseApplication.getBaseContext());
    }


    /**
     * 获取应用的版本号
     */
    public long getAppVersionCode(){
        // Returned unchanged if any lookup step fails.
        long versionCode = 1024;
        try{
            PackageManager pm = getPackageManager();
            if(pm!= null){
                PackageInfo info = pm.getPackageInfo(getPackageName(),0);
                if(info != null){
                    // From API 28, getLongVersionCode also carries the major version in its high
                    // 32 bits; older releases only have the int versionCode.
                    if(Build.VERSION.SDK_INT >= 28){
                        versionCode = info.getLongVersionCode();
                    }else{
                        versionCode = info.versionCode;
                    }
                }
            }
        }catch(Exception e){

        }
        return versionCode;
    }
}
