/*
 * Loads one circle activity's detail and sends two other calls, each tagged with its own request
 * number so the response handlers can route the results. Request 1 (loadDetail) maps to callback
 * codes 1 and 2, request 2 (join) maps to 3 and 4, and request 3 (leave) maps to 5 and 6. In each
 * pair the second code is used for a failed result or a network error.
 */
package com.dalvotix.client.community.active.request;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.dalvotix.client.community.active.api.CircleActivityApi;
import com.dalvotix.client.community.active.entity.CircleActive;
import com.dalvotix.client.util.GsonUtil;

import org.json.JSONObject;

/**
 * 话题详情
 */

public class CircleActiveDetailRequest extends BaseLogic implements JsonResponseListener2 {
    public CircleActiveDetailRequest(String tag, BaseLogic.LogicCallback logicCallback) {
        super(tag, logicCallback);
    }


    /**
     * 加载详情
     */
    public void loadDetail(int activityId) {
        CircleActivityApi.getInstance()
                .getActivityDetail(activityId, 1, tag, this);
    }


    public void join(int followId) {
        // Sends followId through deleteActivity, tagged as request 2.
        CircleActivityApi.getInstance()
                .deleteActivity(followId, 2, tag, this);
    }


    public void leave(int circleIds){
        // Sends circleIds through setActivityCircleTop, tagged as request 3.
        CircleActivityApi.getInstance()
                .setActivityCircleTop(circleIds,3,tag,this);
    }




    @Override
    public void onResponseJson(JSONObject json, int method) {
        // The standard parse is done once, before branching on the request number.
        LogicResult result = ResponseParser.getInstance().parseStandard(json);
        if (method == 1) {

            if (result.isSuccess()) {
                // On success, the "data" field is mapped with Gson to a CircleActive and attached
                // to the result that goes to the callback.
                CircleActive act = GsonUtil.getInstall().fromJson(json.optString("data"), CircleActive.class);
                result.setReturnObject(act);
                logicCallback(result, 1);
            } else {
                logicCallback(result, 2);
            }
            return;
        }


        if (method == 2) {
            if (result.isSuccess()) {
                logicCallback(result, 3);
            } else {
                logicCallback(result, 4);
            }
            return;
        }

        if (method == 3){
            if (result.isSuccess()) {
                logicCallback(result, 5);
            } else {
                logicCallback(result, 6);
            }
        }

    }


    @Override
    public void onErrorResponse(VolleyError volleyError, int method) {
        // Each request number reports its error with the failure code of its pair, for example an
        // error on request 2 gives code 4.
        if (method == 1) {
            logicCallback(getCommonErrString(volleyError), 2);
            return;
        }
        if (method == 2) {
            logicCallback(getCommonErrString(volleyError), 4);
            return;
        }
        if (method == 3){
            logicCallback(getCommonErrString(volleyError), 6);
        }
    }

}
