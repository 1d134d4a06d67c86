package com.dalvotix.client.community.logic;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.dalvotix.client.community.circle.CircleRequests;

import org.json.JSONObject;

/**
 * Saves a circle's description (circle/modify_block). The callback gets 8 with the server's
 * message when the server accepts it, and 9 when it refuses or the request fails.
 */
public class CommunityEditLogic extends BaseLogic implements JsonResponseListener2 {

    public CommunityEditLogic(String tag, LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    public void requestPostById(String blockId, String description) {
        CircleRequests.getInstance().modifyBlock(this, blockId, description, 8, tag);
    }

    @Override
    public void onResponseJson(JSONObject json, int requestCode) {
        LogicResult result = ResponseParser.getInstance().parseStandard(json);
        logicCallback(result, result.isSuccess() ? 8 : 9);
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        logicCallback(getCommonErrString(error), 9);
    }
}
