/*
 * Requests a page of activities from CircleActivityApi and leaves the reply to the inherited
 * ListLogic handling, which reaches parseList to turn the JSON array into CircleActive objects.
 */
package com.dalvotix.client.community.active.logic;

import com.dalvotix.client.community.active.api.CircleActivityApi;
import com.dalvotix.client.community.active.entity.CircleActive;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 功能:活动列表
 */

public class CircleActiveListRequest extends ListLogic<CircleActive> {

    public CircleActiveListRequest(String tag, BaseLogic.LogicCallback Callback) {
        super(tag, Callback);
    }

    /**
     * Needs at least three arguments, or an ArrayIndexOutOfBoundsException is thrown, and a
     * wrongly typed argument throws ClassCastException at its cast. The fixed value 325100 goes in
     * as the request code.
     */
    public void loadCircleActives(Object... params) {

        //参数: 0 为 String, 1、2 为 Integer, 按 2、1 的顺序传给接口
        CircleActivityApi.getInstance().getActivityList(
                (String) params[0], (Integer)
                        params[2], (Integer) params[1], 325100, tag, this);

    }

    @Override
    protected ArrayList<CircleActive> parseList(String json, LogicResult result) throws JSONException {
        // The json string must hold a JSON array, or the JSONArray constructor throws
        // JSONException.
        return parseArray(new JSONArray(json), CircleActive.class);
    }
}
