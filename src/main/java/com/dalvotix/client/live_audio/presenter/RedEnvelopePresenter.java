/*
 * Sends the rule, coin and send requests with the presenter as their shared listener and the
 * result code as request code, so onResponseJson switches on reqCode to know which answer arrived.
 * Successful results are wrapped by deliver; refusals and request errors all end in FAILED with a
 * message.
 */
package com.dalvotix.client.live_audio.presenter;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BasePresenter;
import com.jalratia.wsing.base.ResultMessage;
import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.live_audio.entity.RedEnvelopeRule;
import com.dalvotix.client.live_audio.entity.UserCoinInfoEntity;
import com.dalvotix.client.util.GsonUtil;

import java.net.URLDecoder;
import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * The red-envelope form's requests. Reports 1 with the RedEnvelopeRule, 2 with the user's
 * UserCoinInfoEntity, 4 once an envelope was sent, and 6 with a message when a request was
 * refused or failed.
 */
public class RedEnvelopePresenter extends BasePresenter implements JsonResponseListener2 {
    public static final int RULE_LOADED = 1;
    public static final int COIN_LOADED = 2;
    public static final int ENVELOPE_SENT = 4;
    public static final int FAILED = 6;

    public RedEnvelopePresenter(String tag, LogicCallback callback) {
        super(tag, callback);
    }

    public void getRedEnvelopeRule() {
        // The rule request carries no parameters.
        HttpRequestHelper.get(this, ApiUrls.apiBaseUrl + "live/envelopes/rule", new LinkedHashMap<String, String>(), RULE_LOADED, tag);
    }

    public void getUserCoinInfo(String sign) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // The sign is URL-decoded before it is sent, so "a%2Bb" goes out as "a+b"; null or empty
        // becomes "" and is never decoded.
        params.put("sign", TextUtils.isEmpty(sign) ? "" : URLDecoder.decode(sign));
        HttpRequestHelper.get(this, ApiUrls.apiBaseUrl + "user/coin", params, COIN_LOADED, tag);
    }

    public void sendRedEnvelope(String userId, String roomId, String starId, float totalAmount, int count, String title, String token) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("userId", userId);
        params.put("roomId", roomId);
        params.put("starId", starId);
        // The float becomes its Java text, so 10f is sent as "10.0".
        params.put("coin", String.valueOf(totalAmount));
        params.put("num", String.valueOf(count));
        params.put("title", title);
        params.put("token", token);
        HttpRequestHelper.request(this, ApiUrls.apiBaseUrl + "live/envelopes/send", params, ENVELOPE_SENT, tag);
    }

    @Override
    public void onResponseJson(JSONObject json, int reqCode) {
        // An unknown reqCode matches no case and produces no result.
        switch (reqCode) {
            case RULE_LOADED:
                if (json.optInt("errcode", -1) != 0) {
                    callback(json.optString("msg"), FAILED);
                    return;
                }
                JSONObject data = json.optJSONObject("data");
                // The rule is read from "data" when the answer has that object, otherwise from the
                // whole answer.
                RedEnvelopeRule rule = GsonUtil.getInstall().fromJson((data != null ? data : json).toString(), RedEnvelopeRule.class);
                deliver(rule, RULE_LOADED);
                break;
            case COIN_LOADED:
                // The coin answer is judged by its parsed data rather than by errcode: no data
                // object means failure, and a null parse gives an empty message.
                UserCoinInfoEntity coin = GsonUtil.getInstall().fromJson(json.toString(), UserCoinInfoEntity.class);
                if (coin == null || coin.getData() == null) {
                    callback(coin == null ? "" : coin.getMessage(), FAILED);
                    return;
                }
                deliver(coin, COIN_LOADED);
                break;
            case ENVELOPE_SENT:
                if (json.optInt("errcode", -1) != 0) {
                    callback(json.optString("msg"), FAILED);
                    return;
                }
                // A sent envelope carries no return object.
                deliver(null, ENVELOPE_SENT);
                break;
        }
    }

    private void deliver(Object value, int what) {
        // Every delivered result is a success with an empty message; only the return object
        // differs.
        ResultMessage msg = new ResultMessage(true, "");
        msg.setReturnObject(value);
        callback(msg, what);
    }

    @Override
    public void onErrorResponse(VolleyError error, int reqCode) {
        // Any request error, whatever the request, becomes FAILED with the common error text.
        callback(getCommonErrString(error), FAILED);
    }
}
