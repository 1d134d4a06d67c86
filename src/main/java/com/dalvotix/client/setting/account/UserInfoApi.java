/*
 * Builds the user-profile requests for style, identity and memo data and hands them to
 * HttpRequestHelper. The caller's method code, tag and listener are passed through unchanged so
 * the reply reaches that listener. Only one instance is created, lazily and under the class lock.
 */
package com.dalvotix.client.setting.account;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.model.UserSign;
import com.dalvotix.client.util.ToolUtils;

import java.util.LinkedHashMap;

public class UserInfoApi {
    private UserInfoApi() {
    }

    private static UserInfoApi instance;

    public static synchronized UserInfoApi getInstance() {
        if (instance == null) {
            instance = new UserInfoApi();
        }
        return instance;
    }

    public void requestMyStyles(int method, String tag, JsonResponseListener2 listener) {
        String url = ApiUrls.apiBaseUrl + "user/getMyStyles";
        LinkedHashMap params = new LinkedHashMap();
        // Sent with an empty parameter map.
        HttpRequestHelper.request(listener, url, params, method, tag);
    }

    public void updateStyleInfo(String style, String mainStyle, String identity, String mainIdentity,
                                int method, String tag, JsonResponseListener2 listener) {
        String url = ApiUrls.apiBaseUrl + "user/UpdateInfo";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("style", style);
        params.put("mainStyle", mainStyle);
        params.put("identity", identity);
        params.put("mainIdentity", mainIdentity);
        HttpRequestHelper.request(listener, url, params, method, tag);
    }

    public void updateSign(String sign, int method, String tag, JsonResponseListener2 listener) {
        String url = ApiUrls.apiBaseUrl + "user/updateinfo";
        // The stored sign is read from the file signsx.data and sent together with the new text,
        // so every memo update carries both fields. Note that the argument named sign becomes the
        // memo field.
        UserSign userSign = ToolUtils.loadObjectFromFile(MyApplication.getContext(), "signsx.data");
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("sign", userSign.getSign());
        params.put("memo", sign);
        HttpRequestHelper.request(listener, url, params, method, tag);
    }
}
