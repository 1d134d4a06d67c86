package com.dalvotix.client.login.presenter;

import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.RequestSender;
import com.dalvotix.client.AppConfig;

import java.util.LinkedHashMap;

/**
 * 手机号验证接口类
 */
public class VerificationApi {

    private static VerificationApi instance = null;

    private VerificationApi() {
    }

    public static synchronized VerificationApi getInstance() {
        if (instance == null) {
            instance = new VerificationApi();
        }
        return instance;
    }


    /**
     * 发送验证码接口
     *
     * @param listener    回调接口
     * @param no          手机号
     * @param requestType 请求类型
     * @param tag         请求标识tag
     */
    public void sendCode(final JsonResponseListener listener, String no, int requestType, String tag) {
        String url = AppConfig.verifyUrl + "getVryCode";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("no", no);
        RequestSender.send(listener, url, params, requestType, tag);
    }

    /**
     * 验证码检查
     *
     * @param listener         回调接口
     * @param no               手机号
     * @param verificationCode 验证码
     * @param requestType      请求类型
     * @param tag              请求标识tag
     */
    public void checkCode(final JsonResponseListener listener, String no, String verificationCode, int requestType, String tag) {
        String url = AppConfig.verifyUrl + "checkVryCode";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("no", no);
        params.put("code", verificationCode);
        RequestSender.send(listener, url, params, requestType, tag);
    }

    /**
     * 注册
     *
     * @param listener         回调接口
     * @param no               手机号
     * @param verificationCode 验证码
     * @param password         密码
     * @param requestType      请求类型
     * @param tag              请求标识tag
     */
    public void register(final JsonResponseListener listener, String no, String verificationCode, String password, int requestType, String tag) {
        String url = AppConfig.verifyUrl + "phCreate";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("no", no);
        params.put("code", verificationCode);
        params.put("passwd", password);
        RequestSender.send(listener, url, params, requestType, tag);
    }

}
