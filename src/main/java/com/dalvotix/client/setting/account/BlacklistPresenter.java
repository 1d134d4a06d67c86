/*
 * Loads the user's blacklist page by page through MyHomeApi and parses each entry into a User. It
 * also sends a single-user request through MyHomeApi.removeBlackPeople, reports the outcome to the
 * LogicCallback and, on success, posts a BlackStatusEvent on the default EventBus. List loads use
 * request code 325100 with this object as listener. The single-user request uses code 1, whose
 * errors onErrorResponse turns into callback 2.
 */
package com.dalvotix.client.setting.account;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.visitor.MyHomeApi;
import com.dalvotix.client.setting.entity.BlackStatusEvent;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Blacklist Presenter
 * Handles blacklist related operations
 */
public class BlacklistPresenter extends ListLogic<User> {

    public BlacklistPresenter(String aTag, BaseLogic.LogicCallback aCallback) {
        super(aTag, aCallback);
    }

    public void loadData(Object... aParams) {
        // aParams must hold two Integers, userId then page; other types throw ClassCastException.
        int userId = (int) aParams[0];
        int page = (int) aParams[1];
        
        // The login sign is read fresh on each load.
        MyHomeApi.getInstance().getBlackList(
                this,
                UserApi.getLoginSign(MyApplication.getContext()),
                userId,
                page,
                325100,
                tag
        );
    }

    @Override
    protected ArrayList<User> parseList(String json, LogicResult result) throws JSONException {
        ArrayList<User> list = new ArrayList<>();

        // json must be JSON object text; a missing list array gives an empty list.
        JSONObject object = new JSONObject(json);
        JSONArray array = object.optJSONArray("list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject userJson = array.optJSONObject(i);
                User user = new User();
                user.setPhoto(userJson.optString("img"));
                // A missing uid gives 0 through optInt.
                user.setId(userJson.optInt("uid"));
                user.setName(userJson.optString("nickname"));
                list.add(user);
            }
        }

        return list;
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        // Only request code 1, the single-user request, is handled here; list errors go to the
        // base class.
        if (requestCode != 1) {
            super.onErrorResponse(error, requestCode);
            return;
        }
        
        // Same callback code 2 as a rejected response, so the screen handles both failures the
        // same way.
        logicCallback(getCommonErrString(error), 2);
    }

    /**
     * Sends the blacklist request for the user and posts a BlackStatusEvent on success
     */
    public void addToBlacklist(final User user) {
        MyHomeApi.getInstance().removeBlackPeople(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json, int code) {
                // parseStandard is used here, unlike the parseStatus calls in the other
                // presenters.
                LogicResult result = ResponseParser.getInstance().parseStandard(json);
                
                if (result.isSuccess()) {
                    result.setReturnObject(user);
                    // The callback runs before the event is posted, so the screen updates before
                    // other subscribers hear of it.
                    logicCallback(result, 1);
                    EventBus.getDefault().post(new BlackStatusEvent(2, user));
                } else {
                    // On failure only the message string is passed, not the user.
                    logicCallback(result.getMessage(), 2);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int code) {
                BlacklistPresenter.this.onErrorResponse(error, code);
            }
        }, UserApi.getLoginSign(MyApplication.getContext()), user.getId(), 1, tag);
    }
}
