/*
 * Turns the certification steps requested by ZhiMaActivity into CertifyApi calls and maps the JSON
 * replies back to result codes through the inherited logicCallback. Each outgoing request carries
 * a request code (7, 10, 1 or 4). onResponseJson uses that code to route the reply to its handler.
 * The handler parses the reply with the PHP or the regular parser, depending on certType, and
 * reports the matching success or fail code. The constructor also sets the shared CertifyApi's
 * apiType, so the URL scheme and the parser stay in step.
 */
package com.dalvotix.client.certify.c;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic.LogicCallback;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.ResponseParser;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.certify.a.BizInfo;
import com.dalvotix.client.certify.ui.CertPreActivity;
import com.dalvotix.client.myhome.UserApi;

import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * 获取验证码、验证验证码、获取bizNo、上报认证结果
 */
public class CertifyLogic extends com.jalratia.wsing.base.NetworkErrorLogic implements JsonResponseListener {

    /**
     * 获取验证码
     */
    public static final int CODE_GET_CODE = 7;
    /**
     * 获取验证码成功
     */
    public static final int CODE_GET_CODE_SUCCESS = 8;
    /**
     * 获取验证码失败
     */
    public static final int CODE_GET_CODE_FAIL = 9;
    /**
     * 验证验证码
     */
    public static final int CODE_CHECK_CODE = 10;
    /**
     * 验证验证码成功
     */
    public static final int CODE_CHECK_CODE_SUCCESS = 11;
    /**
     * 验证验证码失败
     */
    public static final int CODE_CHECK_CODE_FAIL = 12;

    /**
     * 获取 bizNo
     */
    public static final int CODE_GET_BIZNO = 1;
    /**
     * 获取 bizNo成功
     */
    public static final int CODE_GET_BIZNO_SUCCESS = 2;
    /**
     * 获取 bizNo失败
     */
    public static final int CODE_GET_BIZNO_FAIL = 3;

    /**
     * 实名认证结果通知
     */
    public static final int CODE_CALLBACK = 4;
    /**
     * 实名认证结果通知成功
     */
    public static final int CODE_CALLBACK_SUCCESS = 5;
    /**
     * 实名认证结果通知失败
     */
    public static final int CODE_CALLBACK_FAIL = 6;

    /**
     * Chooses the response parser; holds the same value passed to CertifyApi.setApiType, so
     * replies are parsed for the endpoint family they came from.
     */
    private String certType;

    public CertifyLogic(String TAG, LogicCallback logicCallback, String certType) {
        super(TAG, logicCallback);
        this.certType = certType;
        // Sets the type on the shared singleton, which also changes the endpoints for any other
        // user of CertifyApi.
        CertifyApi.getInstance().setApiType(certType);
    }

    /**
     * 请求验证码
     *
     * @param phone 手机号
     */
    public void requestCode(String phone) {
        String wsingSign = UserApi.getLoginSign(MyApplication.getContext());
        // The stored login sign is URL-decoded here, so the decoded value is what goes into the
        // request parameter map.
        wsingSign = URLDecoder.decode(wsingSign);
        CertifyApi.getInstance().requestAuthCode(wsingSign, phone, CODE_GET_CODE, tag, this);
    }

    /**
     * 验证验证码
     *
     * @param phone 手机号
     * @param code  验证码
     */
    public void verifyCode(String phone, String code) {
        String wsingSign = UserApi.getLoginSign(MyApplication.getContext());
        wsingSign = URLDecoder.decode(wsingSign);
        CertifyApi.getInstance().checkAuthCode(wsingSign, phone, code, CODE_CHECK_CODE, tag, this);
    }

    /**
     * 获取bizNo
     *
     * @param certNo 身份证号
     */
    public void requestBizNo(String certNo, String certName, String phone) {
        String wsingSign = UserApi.getLoginSign(MyApplication.getContext());
        wsingSign = URLDecoder.decode(wsingSign);
        CertifyApi.getInstance().requestBizNo(wsingSign, certName, certNo, phone, CODE_GET_BIZNO, tag, this);
    }

    /**
     * 芝麻信用上报结果
     *
     * @param bizNo 业务码
     * @param code  错误码
     */
    public void reportCallback(String bizNo, int code) {
        // Sends only bizNo and the SDK code; no login sign is fetched for this request.
        CertifyApi.getInstance().sendCallback(bizNo, code, CODE_CALLBACK, tag, this);
    }

    @Override
    public void onResponseJson(JSONObject json, int requestCode) {
        // Routes by the request code given when the call was made; any other code is ignored.
        switch (requestCode) {
            case CODE_GET_BIZNO:
                onBizNoResult(json);
                break;
            case CODE_CALLBACK:
                onCertifyResult(json);
                break;
            case CODE_GET_CODE:
                onCodeSent(json);
                break;
            case CODE_CHECK_CODE:
                onCodeVerified(json);
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        // Every transport error goes to the inherited handleError, whatever its request code. The
        // per-step FAIL codes are therefore reported only for replies that arrive and whose parsed
        // result is not a success.
        handleError(error);
    }

    /**
     * 验证码校验结果
     */
    private void onCodeVerified(JSONObject json) {
        LogicResult result;
        if (TextUtils.equals(certType, CertPreActivity.TYPE_ONE)) {
            // TYPE_ONE replies come from the PHP endpoints and need parsePhpApi; every other type
            // uses parse.
            result = ResponseParser.getInstance().parsePhpApi(json);
        } else {
            result = ResponseParser.getInstance().parse(json);
        }
        if (result.isSuccess()) {
            logicCallback(result, CODE_CHECK_CODE_SUCCESS);
        } else {
            logicCallback(result, CODE_CHECK_CODE_FAIL);
        }
    }

    /**
     * 验证码发送结果
     */
    private void onCodeSent(JSONObject json) {
        LogicResult result;
        if (TextUtils.equals(certType, CertPreActivity.TYPE_ONE)) {
            result = ResponseParser.getInstance().parsePhpApi(json);
        } else {
            result = ResponseParser.getInstance().parse(json);
        }
        if (result.isSuccess()) {
            logicCallback(result, CODE_GET_CODE_SUCCESS);
        } else {
            logicCallback(result, CODE_GET_CODE_FAIL);
        }
    }

    /**
     * 实名认证结果返回
     */
    private void onCertifyResult(JSONObject json) {
        LogicResult result;
        if (TextUtils.equals(certType, CertPreActivity.TYPE_ONE)) {
            result = ResponseParser.getInstance().parsePhpApi(json);
        } else {
            result = ResponseParser.getInstance().parse(json);
        }
        if (result.isSuccess()) {
            logicCallback(result, CODE_CALLBACK_SUCCESS);
        } else {
            logicCallback(result, CODE_CALLBACK_FAIL);
        }
    }

    /**
     * 获取bizNo 因为接口返回的key值不规范 所以要单独处理
     */
    private void onBizNoResult(JSONObject json) {
        LogicResult result;
        if (TextUtils.equals(certType, CertPreActivity.TYPE_ONE)) {
            result = ResponseParser.getInstance().parsePhpApi(json);
        } else {
            result = ResponseParser.getInstance().parse(json);
        }
        if (result.isSuccess()) {
            BizInfo bizInfo = new BizInfo();
            // Reads the key bizNO first, with bizNo as a fallback. E.g. a reply with only
            // "bizNo":"abc" gives "" on the first read, so the second read sets abc. If neither
            // key exists, the value stays empty.
            bizInfo.setBizNo(json.optString("bizNO", ""));
            if (TextUtils.isEmpty(bizInfo.getBizNo())) {
                bizInfo.setBizNo(json.optString("bizNo", ""));
            }
            // A missing merchantId becomes an empty string rather than null.
            bizInfo.setMerchantId(json.optString("merchantId", ""));
            // ZhiMaActivity casts getReturnObject to BizInfo on CODE_GET_BIZNO_SUCCESS, so the
            // object is set before that callback is issued.
            result.setReturnObject(bizInfo);
            logicCallback(result, CODE_GET_BIZNO_SUCCESS);
        } else {
            logicCallback(result, CODE_GET_BIZNO_FAIL);
        }
    }
}
