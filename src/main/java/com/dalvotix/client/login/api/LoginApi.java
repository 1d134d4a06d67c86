/*
 * Builds and sends the login-related HTTP requests: plain and encrypted account login, WeChat code
 * login, third-party login and registration, a QQ profile lookup and the daily login record. Each
 * method assembles its parameters, signs or encrypts them where needed, and passes them to
 * HttpRequestHelper with the caller's listener, request code and tag, so results come back only
 * through that listener. The encrypted calls share one envelope: a fresh AES key travels
 * RSA-encrypted next to a timestamp, and the sensitive fields travel AES-encrypted under that key.
 * No state is kept beyond the lazily created single instance.
 */
package com.dalvotix.client.login.api;

import android.text.TextUtils;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.UrlSigner;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.key.KEY;
import com.dalvotix.client.login.ThirdPartyInfo;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.ums.request.crypto.RsaUtil;
import com.dalvotix.client.util.MD5Util;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginApi {
    private static LoginApi instance;

    private LoginApi() {

    }

    /**
     * Synchronized so that two threads making the first call at once cannot create two instances.
     */
    public static synchronized LoginApi getInstance() {
        if (instance == null) {
            instance = new LoginApi();
        }
        return instance;
    }

    // 账号密码登录
    public void normalLogin(JsonResponseListener2 jsonResponseListener, String user, String pwd, int requestCode, String TAG) {
        // The signature is taken over the raw user name and password, placed on either side of the
        // login key, before either value is URL-encoded below.
        String sign = MD5Util.MD5(user + KEY.getLoginKey() + pwd);
        String userName = URLEncoder.encode(user);
        String passWd = URLEncoder.encode(pwd);
        String url = ApiUrls.apiServerUrl + "user/login";
        // LinkedHashMap keeps the parameters in the order they are put.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("username", userName);
        params.put("password", passWd);
        params.put("sign", sign);
        params.put("from", "androidPhone");
        HttpRequestHelper.request(jsonResponseListener, url, params, requestCode, TAG);
    }

    /**
     * Failures while building the JSON or during RSA or AES encryption are thrown to the caller
     * instead of being reported through the listener.
     */
    public void safeLogin(JsonResponseListener2 jsonResponseListener, String user, String pwd, int requestCode, String TAG)
            throws Exception {
        // One timestamp goes both into the outer object and into the RSA-encrypted block, so the
        // two copies match.
        String timeStamp = String.valueOf(System.currentTimeMillis());
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("user_name", user);
        jsonObject.put("clienttime_ms", timeStamp);
        // The random hex key leaves the device only inside the RSA-encrypted "pk"; AesUtil.encrypt
        // then hashes it to get the real AES key and IV used for "params".
        String key = AesUtil.randomKey();
        JSONObject pkJson = new JSONObject();
        pkJson.put("clienttime_ms", timeStamp);
        pkJson.put("key", key);
        jsonObject.put("pk", RsaUtil.encrypt(pkJson.toString(),
                "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCokR6IJ9PTb0iZi2VrBCWmTf7rBviigk2RO6KyznC7aTmBQ9ylMnH9nmx6FQsrxKP9UKH12p59xGGzXRYFqA29144GUChAjKBZAuUl1m23UYjs1SMijvD+7hLN36+krN4+rqmSesqbMssLav29XVsA3/sg81O3Lqf1kGX4jno9kwIDAQAB"));  //RSA加密
        JSONObject paramsJson = new JSONObject();
        paramsJson.put("user_name", user);
        paramsJson.put("password", pwd);
        // User name and password are AES-encrypted here, while user_name is also present
        // unencrypted in the outer object.
        jsonObject.put("params", AesUtil.encrypt(paramsJson.toString(), key));
        KGLog.d("安全登录", "obj:" + jsonObject.toString());
        String url = "https://api.example/user/safely_login";
        // The URL is signed with the finished JSON body, and that same object is then posted.
        HttpRequestHelper.postJson(jsonResponseListener, UrlSigner.signUrlWithJson(url, jsonObject), jsonObject, requestCode, TAG);
    }

    //微信登录
    public void wxLogin(JsonResponseListener2 jsonResponseListener, String code, int requestCode, String TAG) {
        String url = ApiUrls.slaBaseUrl + "user/v1/wx_login";
        JSONObject dataJson = new JSONObject();
        // A JSONException is only printed; the request is still posted.
        try {
            dataJson.put("wx_code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequestHelper.postJson(jsonResponseListener, url, dataJson, requestCode, TAG);
    }

    // 第三方登录
    public void openLogin(JsonResponseListener2 jsonResponseListener, ThirdPartyInfo myThirdPartyInfo, String platform, String nickname, int requestCode, String TAG) {
        String openID = myThirdPartyInfo.getOpenId();// 第三方用户id
        String openType = myThirdPartyInfo.getOpenType();// 第三方平台类型
        String token = myThirdPartyInfo.getToken();// 访问令牌
        String expires = myThirdPartyInfo.getExpiresIn();// 有效期
        KGLog.d("openid  :" + openID);
        // Joins open id, open type, token and expiry with the login key between each, with no key
        // at the end, which differs from the openRegister signature.
        String sign = MD5Util.MD5(
                openID + KEY.getLoginKey() + openType + KEY.getLoginKey() + token + KEY.getLoginKey() + expires);// 签名

        String url = ApiUrls.apiServerUrl + "user/openlogin";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("openid", openID);
        params.put("opentype", openType);
        params.put("sign", sign);
        params.put("token", token);
        // The ThirdPartyInfo nickname is sent as unionid, only when non-empty; nickname (the
        // URL-encoded user name) and photo follow the same non-empty rule.
        if (!TextUtils.isEmpty(myThirdPartyInfo.getNickname())) {
            params.put("unionid", myThirdPartyInfo.getNickname());
        }
        params.put("expirestime", expires);
        if (!TextUtils.isEmpty(myThirdPartyInfo.getUserName())) {
            params.put("nickname", URLEncoder.encode(myThirdPartyInfo.getUserName()));
        }
        if (!TextUtils.isEmpty(myThirdPartyInfo.getUserIcon())) {// 头像地址
            params.put("photo", myThirdPartyInfo.getUserIcon());
        }

        params.put("from", "androidPhone");

        HttpRequestHelper.request(jsonResponseListener, url, params, requestCode, TAG);
    }

    // qq登录
    public void getQqUserInfo(JsonResponseListener2 jsonResponseListener, String accessToken, String openId,
                              int requestCode, String TAG) {
        // Asks the QQ graph endpoint directly rather than the app's own server, passing the access
        // token, open id and a fixed consumer key.
        String url1 = "https://graph.qq.com/user/get_simple_userinfo";
        LinkedHashMap<String, String> params1 = new LinkedHashMap<String, String>();
        params1.put("access_token", accessToken);
        params1.put("oauth_consumer_key", "YOUR_QQ_APP_ID");
        params1.put("openid", openId);
        HttpRequestHelper.request(jsonResponseListener, url1, params1, requestCode, TAG);
    }

    // 第三方平台注册
    public void openRegister(JsonResponseListener2 jsonResponseListener, ThirdPartyInfo myThirdPartyInfo, String nickname, final int requestCode, final String TAG) {
        String url = ApiUrls.apiServerUrl + "user/openregister";
        // Unlike openLogin, this signature also covers the nickname argument and ends with a
        // trailing login key: five fields give five copies of the key.
        String sign = MD5Util.MD5(myThirdPartyInfo.getOpenId() + KEY.getLoginKey() + myThirdPartyInfo.getOpenType()
                + KEY.getLoginKey() + nickname + KEY.getLoginKey() + myThirdPartyInfo.getToken() + KEY.getLoginKey()
                + myThirdPartyInfo.getExpiresIn() + KEY.getLoginKey());
        LinkedHashMap<String, String> paramsMap = new LinkedHashMap<String, String>();
        paramsMap.put("openid", myThirdPartyInfo.getOpenId());
        paramsMap.put("opentype", myThirdPartyInfo.getOpenType());
        paramsMap.put("sign", URLDecoder.decode(sign));
        paramsMap.put("token", myThirdPartyInfo.getToken());
        paramsMap.put("expirestime", myThirdPartyInfo.getExpiresIn());
        paramsMap.put("nickname", nickname);

        // Photo is added whenever it is non-null, even if empty, while unionid needs a non-empty
        // value.
        if (myThirdPartyInfo.getUserIcon() != null) {
            paramsMap.put("photo", myThirdPartyInfo.getUserIcon());
        }

        if (!TextUtils.isEmpty(myThirdPartyInfo.getNickname())) {
            paramsMap.put("unionid", myThirdPartyInfo.getNickname());
        }

        // Email is always sent as an empty value.
        paramsMap.put("email", "");
        paramsMap.put("from", "androidPhone");
        HttpRequestHelper.request(jsonResponseListener, url, paramsMap, requestCode, TAG);
    }

    // 记录每日登录，需已登录
    public void fetchUserSign(JsonResponseListener2 listener, int userId, int requestCode, String tag) {
        String loginSign = UserApi.getLoginSign(MyApplication.getContext());
        // Without a positive user id and a stored login sign the method returns without sending
        // anything and without calling the listener, so the caller gets no callback at all.
        if (userId <= 0 || TextUtils.isEmpty(loginSign)) {
            return;
        }

        try {
            // The user id is appended to the query string, e.g. 42 gives "...?userid=42".
            String url = String.format(ApiUrls.dailyLoginUrl + "?userid=%s", userId);
            String timeStamp = String.valueOf(System.currentTimeMillis());
            String key = AesUtil.randomKey();
            JSONObject jsonObject = new JSONObject();
            // Same envelope as safeLogin, except the RSA block goes under "data" instead of "pk"
            // and the AES "params" carries only the URL-decoded login sign.
            jsonObject.put("plat", "1");
            jsonObject.put("clienttime_ms", timeStamp);
            JSONObject pkJson = new JSONObject();
            pkJson.put("clienttime_ms", timeStamp);
            pkJson.put("key", key);
            jsonObject.put("data", RsaUtil.encrypt(pkJson.toString(),
                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCokR6IJ9PTb0iZi2VrBCWmTf7rBviigk2RO6KyznC7aTmBQ9ylMnH9nmx6FQsrxKP9UKH12p59xGGzXRYFqA29144GUChAjKBZAuUl1m23UYjs1SMijvD+7hLN36+krN4+rqmSesqbMssLav29XVsA3/sg81O3Lqf1kGX4jno9kwIDAQAB"));  //RSA加密
            JSONObject paramsJson = new JSONObject();
            paramsJson.put("sign", URLDecoder.decode(loginSign));
            jsonObject.put("params", AesUtil.encrypt(paramsJson.toString(), key));
            HttpRequestHelper.postJson(listener, url, jsonObject, requestCode, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
