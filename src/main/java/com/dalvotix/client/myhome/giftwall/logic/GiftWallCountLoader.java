/*
 * Fetches gift wall counts for an owner and reports the outcome through the logic callback.
 * requestCount sends request id 1, and both response handlers ignore any other id. A successful
 * response is parsed from its data field into GiftWallCount. Callback code 1 carries that object,
 * code 2 means it is empty, and code 3 covers server failures and network errors.
 */
package com.dalvotix.client.myhome.giftwall.logic;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.dalvotix.client.myhome.giftwall.entity.GiftWallCount;
import com.dalvotix.client.util.GsonUtil;

import org.json.JSONObject;

/**
 * 礼物墙 数量接口
 */
public class GiftWallCountLoader extends BaseLogic implements JsonResponseListener2 {
    public GiftWallCountLoader(String TAG, LogicCallback logicCallback) {
        super(TAG, logicCallback);
    }

    public void requestCount(int ownerid, int type) {
        GiftWallApi.getInstance().requestReceiveGift(this, ownerid, type, 1, tag);
    }

    @Override
    public void onResponseJson(JSONObject response, int requestId) {
        LogicResult logicResult = ResponseParser.getInstance().parseStandard(response);
        if (requestId == 1) {
            if (logicResult.isSuccess()) {
                GiftWallCount gifts = GsonUtil.getInstall().fromJson(response.optString("data"), GiftWallCount.class);
                if (gifts.isEmpty()) {
                    // Code 2 passes the parsed result without setting a return object on it.
                    logicCallback(logicResult, 2);
                } else {
                    logicResult.setReturnObject(gifts);
                    logicCallback(logicResult, 1);
                }
            } else {
                logicCallback(logicResult, 3);
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestId) {
        if (requestId == 1) {
            // Network errors pass the common error string instead of a LogicResult.
            logicCallback(getCommonErrString(error), 3);
        }
    }
}
