/*
 * Drives three requests on one activity through the CircleActivityApi singleton, each under its
 * own request code, and maps every reply to a pair of callback codes. loadDetail uses code 1,
 * follow sends the API's deleteActivity call with code 2, and unfollow sends setActivityCircleTop
 * with code 3. onResponseJson answers code n with 2n-1 on success and 2n on failure, and
 * onErrorResponse sends the failure code 2n for a network error.
 */
package com.dalvotix.client.community.active.logic;

import com.android.volley.VolleyError;
import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.ResponseParser;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.dalvotix.client.community.active.api.CircleActivityApi;
import com.dalvotix.client.community.active.entity.CircleActive;
import com.dalvotix.client.util.GsonUtil;

import org.json.JSONObject;

/**
 * 功能:获取活动详情
 */

public class CircleActiveDetailRequest extends BaseLogic implements JsonResponseListener {

    public CircleActiveDetailRequest(String tag, LogicCallback Callback) {
        super(tag, Callback);
    }

    public void loadDetail(int activityId) {
        CircleActivityApi.getInstance().getActivityDetail(activityId, 1, tag, this);
    }

    public void follow(int activityId) {
        CircleActivityApi.getInstance().deleteActivity(activityId, 2, tag, this);
    }

    public void unfollow(int activityId) {
        CircleActivityApi.getInstance().setActivityCircleTop(
                activityId, 3, tag, this);
    }


    @Override
    public void onResponseJson (JSONObject jsonObject, int tag) {
        // The reply is parsed once before the switch, so all three codes share the same success
        // check.
        LogicResult result = ResponseParser.getInstance().parse(jsonObject);
        switch (tag) {
            case 1:
                if (result.isSuccess()) {
                    // Only on success is the data field converted by Gson into a CircleActive and
                    // attached as the return object, so failure results carry no activity.
                    result.setReturnObject(GsonUtil.getInstall().fromJson(jsonObject.optString("data"),
                            CircleActive.class));
                    logicCallback(result, 1);
                }else {
                    logicCallback(result, 2);
                }
                break;
            // Codes 2 and 3 report only the parsed status and attach no payload.
            case 2:
                if (result.isSuccess()) {
                    logicCallback(result, 3);
                }else {
                    logicCallback(result, 4);
                }
                break;
            case 3:
                if (result.isSuccess()) {
                    logicCallback(result, 5);
                }else {
                    logicCallback(result, 6);
                }
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError, int tag) {
        // For example, a network error on the unfollow request (code 3) reports 6, the same code
        // as a parsed failure of that request.
        switch (tag) {
            case 1:
                logicCallback(getCommonErrString(volleyError), 2);
                break;
            case 2:
                logicCallback(getCommonErrString(volleyError), 4);
                break;
            case 3:
                logicCallback(getCommonErrString(volleyError), 6);
                break;
        }
    }
}
