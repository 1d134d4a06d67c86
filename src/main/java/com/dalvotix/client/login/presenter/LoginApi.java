/*
 * Builds form parameters for password login, third-party login and third-party registration, and
 * hands each set to RequestSender together with the caller's listener, request id and tag. Every
 * request carries a sign value: the MD5 of selected fields joined with the key from
 * KEY.getLoginKey(). The order of the fields inside each sign differs per request. Replies arrive
 * asynchronously on the supplied JsonResponseListener, which tells them apart by the request id
 * passed in. A single lazily created instance is shared through getInstance.
 */
package com.dalvotix.client.login.presenter;

import android.text.TextUtils;

import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.RequestSender;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.AppConfig;
import com.dalvotix.client.key.KEY;
import com.dalvotix.client.login.ThirdPartyInfo;
import com.dalvotix.client.util.MD5Util;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;

public class LoginApi {
    /**
     * Created on the first getInstance call. The synchronized getter keeps concurrent first calls
     * from building two instances.
     */
    private static LoginApi instance = null;

    private LoginApi() {
    }

    public static synchronized LoginApi getInstance() {
        if (instance == null) {
            instance = new LoginApi();
        }
        return instance;
    }

    /**
     * The sign is computed over the raw username and password, not the URL-encoded values that are
     * sent. For example, username "a b" is sent as "a+b", but it is signed as "a b" + key +
     * password.
     */
    public void login(final JsonResponseListener listener, String username, String password, int requestType, String tag) {
        StringBuilder str = new StringBuilder();
        str.append(username).append(KEY.getLoginKey()).append(password);
        String sign = MD5Util.MD5(str.toString());

        String usernameEncode = URLEncoder.encode(username);
        String passwordEncode = URLEncoder.encode(password);
        String url = AppConfig.baseUrl + "user/login";
        // LinkedHashMap keeps insertion order, so the parameters reach RequestSender in the order
        // they are put here.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("username", usernameEncode);
        params.put("password", passwordEncode);
        params.put("sign", sign);
        params.put("from", "androidPhone");
        RequestSender.send(listener, url, params, requestType, tag);
    }

    /**
     * Only thirdPartyInfo feeds the request. The nickname is URL-encoded, while the openid, token
     * and photo are passed as they are.
     */
    public void openLogin(final JsonResponseListener listener, final ThirdPartyInfo thirdPartyInfo, final String platform, final String username, int requestType, String tag) {
        final String openId = thirdPartyInfo.getOpenId();
        final String openType = thirdPartyInfo.getOpenType();
        final String token = thirdPartyInfo.getToken();
        final String expiresIn = thirdPartyInfo.getExpiresIn();
        KGLog.d("openid  :" + openId);
        String sign;
        // With openId "o", openType "t", token "k", expiresIn "e" and key K, the sign is
        // MD5("oKtKkKe"). Unlike openRegister, there is no trailing key.
        sign = MD5Util.MD5((openId + KEY.getLoginKey() + openType + KEY.getLoginKey() + token + KEY.getLoginKey() + expiresIn));

        String url = AppConfig.baseUrl + "user/openlogin";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("openid", openId);
        params.put("opentype", openType);
        params.put("sign", sign);
        params.put("token", token);
        // The optional fields unionid, nickname and photo are added only when non-empty, so the
        // server sees them absent rather than blank.
        if (!TextUtils.isEmpty(thirdPartyInfo.getExtra())) {
            params.put("unionid", thirdPartyInfo.getExtra());
        }
        params.put("expirestime", expiresIn);
        if (!TextUtils.isEmpty(thirdPartyInfo.getUserName())) {
            params.put("nickname", URLEncoder.encode(thirdPartyInfo.getUserName()));
        }
        if (!TextUtils.isEmpty(thirdPartyInfo.getUserIcon())) {
            params.put("photo", thirdPartyInfo.getUserIcon());
        }
        params.put("from", "androidPhone");
        RequestSender.send(listener, url, params, requestType, tag);
    }

    /**
     * The sign here also covers the username and ends with a trailing key: MD5(openId K openType K
     * username K token K expiresIn K).
     */
    public void openRegister(JsonResponseListener listener, ThirdPartyInfo thirdPartyInfo, String username, int requestID, String tag) {
        String sign;
        String url = AppConfig.baseUrl + "user/openregister";
        sign = MD5Util.MD5((thirdPartyInfo.getOpenId()
                + KEY.getLoginKey() + thirdPartyInfo.getOpenType()
                + KEY.getLoginKey() + username
                + KEY.getLoginKey() + thirdPartyInfo.getToken()
                + KEY.getLoginKey() + thirdPartyInfo.getExpiresIn()
                + KEY.getLoginKey()));
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("openid", thirdPartyInfo.getOpenId());
        params.put("opentype", thirdPartyInfo.getOpenType());
        params.put("sign", URLDecoder.decode(sign));
        params.put("token", thirdPartyInfo.getToken());
        params.put("expirestime", thirdPartyInfo.getExpiresIn());
        // The username goes out unencoded as nickname, unlike in openLogin.
        params.put("nickname", username);

        // Photo is added whenever it is non-null, even if empty. Unionid is added only when
        // non-empty.
        if (thirdPartyInfo.getUserIcon() != null) {
            params.put("photo", thirdPartyInfo.getUserIcon());
        }
        if (!TextUtils.isEmpty(thirdPartyInfo.getExtra())) {
            params.put("unionid", thirdPartyInfo.getExtra());
        }
        // Email is always sent as an empty value.
        params.put("email", "");
        params.put("from", "androidPhone");
        RequestSender.send(listener, url, params, requestID, tag);
    }

}
