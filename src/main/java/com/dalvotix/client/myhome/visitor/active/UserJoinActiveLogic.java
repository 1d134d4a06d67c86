/*
 * Requests a user's activity works through MyHomeApi, passing this logic as the receiver, and
 * converts the JSON array response into JoinActive items. parseResponse hands each array element
 * to Gson as text and collects the results in order.
 */
package com.dalvotix.client.myhome.visitor.active;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.active.entity.JoinActive;
import com.dalvotix.client.myhome.visitor.MyHomeApi;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 用户参加活动的作品
 */

public class UserJoinActiveLogic extends ListLogic<JoinActive> {
    public UserJoinActiveLogic(String TAG, BaseLogic.LogicCallback callback) {
        super(TAG, callback);
    }

    public void requestJoinList(Object... params) {
        // The first argument must be a boxed int. Any other type fails the cast, and a call with
        // no arguments throws out of bounds.
        int userId= (int) params[0];
        MyHomeApi.getInstance().getAllWorks(this, userId, 325100, tag);
    }

    @Override
    protected ArrayList<JoinActive> parseResponse(String respData, LogicResult result) throws JSONException {
        ArrayList<JoinActive> list = new ArrayList<>();
        // A response that is not a JSON array throws JSONException to the caller; an empty array
        // yields an empty list.
        JSONArray data = new JSONArray(respData);

        for (int i = 0; i < data.length(); i++) {
            String  jsonObject = data.optString(i);
            JoinActive item = GsonUtil.getInstall().fromJson(jsonObject, JoinActive.class);
            list.add(item);
        }
        return list;
    }
}
