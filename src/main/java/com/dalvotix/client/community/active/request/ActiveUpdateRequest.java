/*
 * Sends an activity id, a name and a url through CircleActivityApi.applySupportCircle, then
 * reports the outcome to the callback. The callback gets code 1 when the standard parse reports
 * success, and code 2 for a failed result or a network error.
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
 * 改活动名称或封面
 */
public class ActiveUpdateRequest extends BaseLogic implements JsonResponseListener2 {
    public ActiveUpdateRequest(String tag, BaseLogic.LogicCallback logicCallback) {
        super(tag, logicCallback);
    }


    public void submit(int activId,String name,String url){
        CircleActivityApi.getInstance()
                .applySupportCircle(activId,name,url,1,tag,this);
    }

    @Override
    public void onResponseJson(JSONObject json, int method) {
        // Responses with any other request number produce no callback.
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
            // A network error becomes the common error text and uses the same code 2 as a failed
            // result.
            logicCallback(getCommonErrString(volleyError), 2);
        }
    }
}
