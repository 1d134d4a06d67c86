/*
 * Sends a create-activity call with a name, description, cover url and circle ids, then reports
 * the outcome to the callback. The callback gets code 1 when the standard parse reports success,
 * and code 2 for a failed result or a network error.
 */
package com.dalvotix.client.community.active.request;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.dalvotix.client.community.active.api.CircleActivityApi;

import org.json.JSONObject;

/**
 * 创建活动
 */
public class ActiveCreateRequest extends BaseLogic implements JsonResponseListener2 {
    public ActiveCreateRequest(String tag, BaseLogic.LogicCallback logicCallback) {
        super(tag, logicCallback);
    }


    public void submit(String name,String description,String url,String circleIds){
        CircleActivityApi.getInstance()
                .createActivity(name,description,url,circleIds,1,tag,this);
    }

    @Override
    public void onResponseJson(JSONObject json, int method) {
        // Answers to any other request number are ignored.
        if (method == 1){
            LogicResult result = ResponseParser.getInstance().parseStandard(json);
            if (result.isSuccess()) {
                logicCallback(result, 1);
            } else {
                logicCallback(result, 2);
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError, int method) {
        if (method == 1){
            // A network error is turned into the common error text and reported with the same
            // failure code as a failed result.
            logicCallback(getCommonErrString(volleyError), 2);
        }
    }
}
