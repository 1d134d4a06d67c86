/*
 * Wraps two QR-login HTTP calls behind a lazily created singleton. Each method builds its endpoint
 * URL from ApiUrls.apiBaseUrl, puts the code into a one-entry parameter map and passes it to
 * HttpRequestHelper.request, so the results arrive through the caller's listener under the given
 * requestCode and tag.
 */
package com.dalvotix.client.search.request;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.ApiUrls;

import java.util.LinkedHashMap;

public class QrLoginManager {
    private static QrLoginManager instance;
    private QrLoginManager() {}

    /**获取唯一实例*/
    public static synchronized QrLoginManager getInstance () {
        // The method's synchronized modifier guards this lazy creation, so two first callers
        // cannot each build an instance.
        if (instance == null) {
            instance = new QrLoginManager();
        }
        return instance;
    }

    public void loginByQrCode(String code, int requestCode, String tag, JsonResponseListener2 responseListener2) {
        String url = ApiUrls.apiBaseUrl + "user/LoginByQrCode";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("qrCode", code);
        HttpRequestHelper.request(responseListener2, url, params, requestCode, tag);
    }

    /**
     * Same flow as loginByQrCode, but the code is sent under the key "code" rather than "qrCode".
     */
    public void cancelLogin(String code, int requestCode, String tag, JsonResponseListener2 responseListener2) {
        String url = ApiUrls.apiBaseUrl + "user/cancelLoginStatus";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("code", code);
        HttpRequestHelper.request(responseListener2, url, params, requestCode, tag);
    }
}
