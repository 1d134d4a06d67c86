/*
 * Loads a page of circle activities through the ListLogic base and parses the answer array into
 * CircleActive objects. load sends the request with this object as listener and code 325100, and
 * parseResponse maps each element with parseArray.
 */
package com.dalvotix.client.community.active.request;

import com.dalvotix.client.community.active.api.CircleActivityApi;
import com.dalvotix.client.community.active.entity.CircleActive;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CircleActiveListRequest extends ListLogic<CircleActive> {
    public CircleActiveListRequest(String tag, BaseLogic.LogicCallback logicCallback) {
        super(tag, logicCallback);
    }


    public void load(Object... params) {

        // The params must be a String followed by two Integers, otherwise the casts throw. The two
        // Integers reach getActivityList in swapped order, so load("x", 1, 20) passes 20 and then
        // 1.
        CircleActivityApi.getInstance()
                .getActivityList(
                        (String) params[0],
                        (Integer) params[2],
                        (Integer) params[1],
                        325100, tag, this);
    }


    @Override
    protected ArrayList<CircleActive> parseResponse(String s, LogicResult logicResult) throws JSONException {
        // The answer text is parsed without checking logicResult first.
        JSONArray jsonArray = new JSONArray(s);
        return parseArray(jsonArray, CircleActive.class);
    }
}
