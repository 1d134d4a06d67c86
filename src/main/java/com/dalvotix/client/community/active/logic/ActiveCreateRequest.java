/*
 * Sends a create-activity call through the CircleActivityApi singleton and turns its answer into a
 * callback. submit registers this object as the listener under request code 1. The reply then
 * comes back to onResponseJson or onErrorResponse, which report code 1 for a parsed success and 2
 * for a parsed failure or a network error.
 */
package com.dalvotix.client.community.active.logic;

import com.android.volley.VolleyError;
import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.ResponseParser;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.dalvotix.client.community.active.api.CircleActivityApi;

import org.json.JSONObject;

/**
 * 功能:创建活动
 */

public class ActiveCreateRequest extends BaseLogic implements JsonResponseListener {
    public ActiveCreateRequest(String tag, LogicCallback Callback) {
        super(tag, Callback);
    }

    /**
     * Sends the inherited String tag along with the int request code 1, and the callbacks below
     * act only on code 1.
     */
    public void submit(String name, String desc, String image, String id) {
        CircleActivityApi.getInstance().createActivity(
                name, desc, image, id, 1, tag, this);
    }


    @Override
    public void onResponseJson(JSONObject jsonObject, int tag) {
        LogicResult result;
        // The int parameter hides the inherited String tag here, and any code other than 1 falls
        // through the switch with no callback.
        switch (tag) {
            case 1:
                result = ResponseParser.getInstance().parse(jsonObject);
                if (result.isSuccess()) {
                    logicCallback(result, 1);
                }else {
                    logicCallback(result, 2);
                }
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError, int tag) {
        switch (tag) {
            case 1:
                logicCallback(getCommonErrString(volleyError), 2);
                break;
        }
    }

}
