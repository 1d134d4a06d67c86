package com.dalvotix.client.farm.data;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.myhome.UserApi;

import java.net.URLDecoder;
import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * Changes the phone number that live subscriptions are sent to: sends a verification code to the
 * new number, then sets the number with that code. Reports 544 when the code was sent, 537 when
 * the number was changed, 1049 / 1056 with the server's message when either was refused, and
 * 32501 / 32502 on a server or network error.
 */
public class LiveSubscribeLoader extends BaseLogic implements JsonResponseListener2 {
    private static final int SEND_CODE = 1;
    private static final int MODIFY_PHONE = 2;

    public LiveSubscribeLoader(String tag, LogicCallback callback) {
        super(tag, callback);
    }

    private LinkedHashMap<String, String> params(String phone) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        String sign = UserApi.getLoginSign(MyApplication.getContext());
        map.put("sign", TextUtils.isEmpty(sign) ? "" : URLDecoder.decode(sign));
        map.put("phone", phone);
        return map;
    }

    public void sendChangeCode(String phone) {
        HttpRequestHelper.request(this, ApiUrls.apiBaseUrl + "live/subscribe/sendcode", params(phone), SEND_CODE, tag);
    }

    public void modifyPhone(String phone, String code) {
        LinkedHashMap<String, String> map = params(phone);
        map.put("code", code);
        HttpRequestHelper.request(this, ApiUrls.apiBaseUrl + "live/subscribe/modifyphone", map, MODIFY_PHONE, tag);
    }

    @Override
    public void onResponseJson(JSONObject json, int reqCode) {
        LogicResult result = ResponseParser.getInstance().parseStandard(json);
        if (reqCode == SEND_CODE) {
            logicCallback(result, result.isSuccess() ? 544 : 1049);
        } else if (reqCode == MODIFY_PHONE) {
            logicCallback(result, result.isSuccess() ? 537 : 1056);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int reqCode) {
        int type = getCommonErrorType(error);
        logicCallback(getCommonErrString(error), type == ERROR_TYPE_SERVER ? 32501 : 32502);
    }
}
