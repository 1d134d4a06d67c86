/*
 * Builds form parameters for the quick-login, registration, verify-code and captcha-login
 * endpoints and hands each request to RequestSender, reached through one lazily created shared
 * instance. Every URL is AppConfig.baseUrl plus a fixed path. Each method forwards the caller's
 * listener, actionId and tag unchanged, so the caller's onResponseJson and onErrorResponse get the
 * reply and tell requests apart by actionId.
 */
package com.dalvotix.client.login.onekey.logic;

import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.RequestSender;
import com.dalvotix.client.AppConfig;
import com.dalvotix.client.login.onekey.entity.RegEntity;

import java.util.LinkedHashMap;

public class LoginApi {

    private LoginApi() {
    }

    private static LoginApi instance;

    /**
     * Synchronized so two threads making the first call cannot each create an instance; every
     * later call returns the same object.
     */
    public static synchronized LoginApi getInstance() {

        if (instance == null) {
            instance = new LoginApi();
        }
        return instance;
    }

    /*
    一键登陆
     */
    public void loginByToken( JsonResponseListener listener, String t, int actionId, String TAG){

        String url = AppConfig.baseUrl+"user/CmQuickLogin";
        // LinkedHashMap keeps the parameters in the order they are put.
        LinkedHashMap<String,String> params = new LinkedHashMap<>();
        params.put("token",t);
        // The platform value is fixed to android for every request that sends it.
        params.put("platform","android");
        RequestSender.send(listener,url,params,actionId,TAG);
    }

    /*
    手机注册
     */
    public void registerMobile( JsonResponseListener listener, RegEntity regEntity, int actionId, String TAG){

        String url = AppConfig.baseUrl+"user/MobileRegister";
        LinkedHashMap<String,String> params = new LinkedHashMap<>();
        params.put("platform","android");
        // RegEntity values are passed as returned; check and sex are turned into strings with
        // String.valueOf.
        params.put("mobileEnc",regEntity.getM_no());
        params.put("mobileEncFp",regEntity.getM_no_fp());
        params.put("regPass",regEntity.getReg_pass());
        params.put("check", String.valueOf(regEntity.getCheck()));
        params.put("nickname",regEntity.getNickname());
        params.put("img",regEntity.getImg());
        params.put("sex",String.valueOf(regEntity.getSex()));
        RequestSender.send(listener,url,params,actionId,TAG);

    }

    /*
    验证码
     */

    public void requestVerifyCode(JsonResponseListener listener, String no, int kind, int actionId, String TAG){
        String url = AppConfig.baseUrl+"go/GetVryCodePost";
        LinkedHashMap<String,String> params = new LinkedHashMap<>();
        params.put("no", no);
        params.put("kind", String.valueOf(kind));
        // Unlike the other three requests, this one goes through RequestSender.get.
        RequestSender.get(listener,url,params,actionId,TAG);

    }

    /*
    验证码登陆
     */
    public void loginByCaptcha(JsonResponseListener listener, String mobile, String code, int actionId, String TAG){
        String url = AppConfig.baseUrl+"user/CaptchaLogin";
        LinkedHashMap<String,String> params = new LinkedHashMap<>();
        params.put("mobile", mobile);
        params.put("code", code);
        params.put("platform","android");

        RequestSender.send(listener,url,params,actionId,TAG);
    }


}
