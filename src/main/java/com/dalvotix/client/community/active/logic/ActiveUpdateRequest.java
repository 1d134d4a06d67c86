/*
 * Sends an activity edit through the CircleActivityApi singleton's applySupportCircle call and
 * reports the outcome. update registers this object as the listener under request code 1.
 * onResponseJson parses the reply with ResponseParser and calls back with 1 on success or 2 on
 * failure, while onErrorResponse maps a network error to 2.
 */
package com.dalvotix.client.community.active.logic;

import com.android.volley.VolleyError;
import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.ResponseParser;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.dalvotix.client.community.active.api.CircleActivityApi;

import org.json.JSONObject;

public class ActiveUpdateRequest extends BaseLogic implements JsonResponseListener {
    public ActiveUpdateRequest(String tag, LogicCallback Callback) {
        super(tag, Callback);
    }

    /**
     * activityId, name and desc are forwarded unchanged with no checks, so empty or null values
     * reach the API as given.
     */
    public void update(int activityId, String name, String desc) {
        CircleActivityApi.getInstance().applySupportCircle(
                activityId, name, desc, 1, tag, this);
    }


    @Override
    public void onResponseJson(JSONObject jsonObject, int tag) {
        LogicResult result;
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
        // Any request code other than 1 is ignored, so it produces no callback.
        switch (tag) {
            case 1:
                logicCallback(getCommonErrString(volleyError), 2);
                break;
        }
    }

}
