/*
 * Loads pages of users from two sources, a circle's fan list from CircleActivityApi and a
 * live-user list from LiveAudioApi, and both answer to this object. parseList turns a successful
 * JSON array into User objects. On failure it sends the result message with code 325100 and
 * returns an empty list. All other response and error handling stays with ListLogic.
 */
package com.dalvotix.client.community.active.logic;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.community.active.api.CircleActivityApi;
import com.dalvotix.client.live_audio.api.LiveAudioApi;
import com.dalvotix.client.login.LoginManager;
import com.dalvotix.client.model.User;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveUserListRequest extends ListLogic {

    public LiveUserListRequest(String tag, BaseLogic.LogicCallback Callback) {
        super(tag, Callback);
    }

    /**
     * Uses request code 325100, the same code that the failure callback in parseList reports.
     */
    public void loadActivesPage(int circleId, int page, int pageSize) {
        CircleActivityApi.getInstance().getCircleFansList(circleId,
                page, pageSize,  325100, tag, this);

    }

    public void loadLiveUsers(int page) {
        // Sends the page number as a String together with the current user id, read through a new
        // LoginManager, under request code 1.
        LiveAudioApi.getInstance().getLiveUsers(String.valueOf(page),  new LoginManager(MyApplication.getContext()).getUserId(MyApplication.getContext()),1, tag, this);
    }

    @Override
    protected ArrayList parseList(String json, LogicResult result) throws JSONException {
        ArrayList<User> list = new ArrayList<User>();
        if (result.isSuccess()) {
            JSONArray array = new JSONArray(json);
            // Each element is turned back into text with toString and handed to Gson to build one
            // User.
            for (int i = 0; i < array.length(); i++) {
                new JSONObject();
                list.add(GsonUtil.getInstall().fromJson(array.opt(i).toString(), User.class));
            }
        }else {
            logicCallback(result.getMessage(), 325100);
        }

        return list;
    }

    @Override
    public void onResponseJson(JSONObject jsonObject, int tag) {
        // Both overrides only delegate to ListLogic and add no behaviour of their own.
        super.onResponseJson(jsonObject, tag);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError, int tag) {
        super.onErrorResponse(volleyError, tag);
    }
}
