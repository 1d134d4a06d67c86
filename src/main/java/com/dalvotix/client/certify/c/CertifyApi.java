/*
 * Builds and sends the four certification requests: fetching an SMS code, checking it, obtaining a
 * bizNo, and reporting the SDK result. A single shared instance holds apiType. Each method reads
 * it to choose between the PHP-style endpoint (query action and fun) for TYPE_ONE and the
 * path-style endpoint for any other value. Because the instance is shared, the apiType set most
 * recently, by the latest CertifyLogic constructor, applies to every later call. Replies go to the
 * supplied JsonResponseListener, tagged with the given requestCode so the listener can tell them
 * apart.
 */
package com.dalvotix.client.certify.c;

import android.text.TextUtils;

import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.RequestSender;
import com.dalvotix.client.AppConfig;
import com.dalvotix.client.certify.ui.CertPreActivity;

import java.util.LinkedHashMap;

public class CertifyApi {

    private static CertifyApi instance;

    /**
     * Defaults to TYPE_ONE, so the PHP endpoints are used until setApiType is called with another
     * value.
     */
    private String apiType = CertPreActivity.TYPE_ONE;

    private CertifyApi() {

    }

    public void setApiType(String type) {
        this.apiType = type;
    }

    /**
     * Lazily creates the single instance; synchronized so two threads calling at once cannot each
     * create one.
     */
    public static synchronized CertifyApi getInstance() {
        if (null == instance) {
            instance = new CertifyApi();
        }
        return instance;
    }

    /**
     * 验证验证码
     *
     * @param wsingSign   登陆sign
     * @param mobile      手机号
     * @param code        验证码
     * @param requestCode 请求码
     */
    public void checkAuthCode(String wsingSign, String mobile, String code, int requestCode, String TAG, JsonResponseListener listener) {
        String url;
        if (TextUtils.equals(apiType, CertPreActivity.TYPE_ONE)) {
            url = AppConfig.phpApiUrl + "api.php?action=Auth&fun=checkAuthCode";
        } else {
            url = AppConfig.apiUrl + "Auth/checkAuthCode";
        }

        // LinkedHashMap keeps the parameters in the order they are put.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("wsingSign", wsingSign);
        params.put("code", code);
        params.put("mobile", mobile);
        // The code check and the code request go through RequestSender.get, while the bizNo and
        // callback requests use RequestSender.send.
        RequestSender.get(listener, url, params, requestCode, TAG);
    }

    /**
     * 请求验证码
     *
     * @param wsingSign   登陆sign
     * @param mobile      手机号
     * @param requestCode 请求码
     */
    public void requestAuthCode(String wsingSign, String mobile, int requestCode, String TAG, JsonResponseListener listener) {
        String url;
        if (TextUtils.equals(apiType, CertPreActivity.TYPE_ONE)) {
            url = AppConfig.phpApiUrl + "api.php?action=Auth&fun=getAuthCode";
        } else {
            url = AppConfig.apiUrl + "Auth/getAuthCode";
        }
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("wsingSign", wsingSign);
        params.put("mobile", mobile);
        RequestSender.get(listener, url, params, requestCode, TAG);
    }

    /**
     * 请求bizNo
     *
     * @param wsingSign   登陆sign  签名验证值
     * @param certName    真实姓名
     * @param certNo      身份证号
     * @param mobile      手机号
     * @param requestCode 请求码
     */
    public void requestBizNo(String wsingSign, String certName, String certNo, String mobile, int requestCode, String TAG, JsonResponseListener listener) {
        String url;
        if (TextUtils.equals(apiType, CertPreActivity.TYPE_ONE)) {
            url = AppConfig.phpApiUrl + "api.php?action=Auth&fun=getBizNo";
        } else {
            url = AppConfig.apiUrl + "Auth/getBizNo";
        }
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("wsingSign", wsingSign);
        params.put("cert_name", certName);
        params.put("cert_no", certNo);
        params.put("mobile", mobile);
        RequestSender.send(listener, url, params, requestCode, TAG);
    }

    /**
     * 上报芝麻认证错误码
     *
     * @param errorCode     错误码
     * @param requestCode   请求码
     */
    public void sendCallback(String bizNo, int errorCode, int requestCode, String TAG, JsonResponseListener listener) {
        String url;
        if (TextUtils.equals(apiType, CertPreActivity.TYPE_ONE)) {
            url = AppConfig.phpApiUrl + "api.php?action=Auth&fun=callback";
        } else {
            url = AppConfig.apiUrl + "Auth/callback";
        }

        // Unlike the other three requests, no wsingSign is sent here; only bizNo and errorCode.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("bizNo", bizNo);
        // errorCode is the requestNum that ZhiMaActivity got in onFinish, sent as a decimal
        // string, e.g. 3 becomes "3".
        params.put("errorCode", String.valueOf(errorCode));
        RequestSender.send(listener, url, params, requestCode, TAG);
    }
}
