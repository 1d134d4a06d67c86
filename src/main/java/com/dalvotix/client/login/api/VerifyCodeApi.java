/*
 * Builds the verify-code check and phone registration requests against the apiGoUrl base. Each
 * request is handed to HttpRequestHelper along with the caller's listener, request code and tag.
 */
package com.dalvotix.client.login.api;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.ApiUrls;

import java.util.LinkedHashMap;

public class VerifyCodeApi {
    private static VerifyCodeApi instance;

    private VerifyCodeApi() {
    }

    /**
     * Lazily creates one shared instance; the method is synchronized so that concurrent first
     * calls cannot create two.
     */
    public static synchronized VerifyCodeApi getInstance() {
        if(instance == null) {
            instance = new VerifyCodeApi();
        }
        return instance;
    }

    public void checkVerifyCode(JsonResponseListener2 listener, String phone, String verifyCode, int VERIFY_CODE_SUCCESS, String tag) {
        String url = ApiUrls.apiGoUrl + "checkVryCode";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();

        params.put("no", phone);
        params.put("code", verifyCode);

        // Despite its name, the int parameter is simply forwarded as the request code that the
        // listener later switches on.
        HttpRequestHelper.request(listener, url, params, VERIFY_CODE_SUCCESS, tag);

    }

    public void createPhoneAccount(JsonResponseListener2 listener, String phone, String verifyCode, String password, int REGISTRY_SUCCESS, String tag) {
        String url = ApiUrls.apiGoUrl + "phCreate";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();

        params.put("no", phone);
        params.put("code", verifyCode);
        params.put("passwd", password);

        HttpRequestHelper.request(listener, url, params, REGISTRY_SUCCESS, tag);
    }
}
