/*
 * List logic that loads a page of searched users and also publishes the filter choices returned
 * with it. loadSearchUsers cancels earlier requests under this tag, then asks SearchApi for a
 * classification with requestCode 325100. When that reply succeeds, onResponseJson sends the style
 * options with outcome 1 and the identity options with outcome 2, each list headed by "全部". It
 * then passes the same reply on to ListLogic's own handling.
 */
package com.dalvotix.client.search.request;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.model.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchUserList extends ListLogic<User> {
    public SearchUserList(String tag, BaseLogic.LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    /**
     * params must hold two Strings and an int, in that order; other types fail the casts with
     * ClassCastException.
     */
    public void loadSearchUsers(Object... params) {
        MyApplication.getInstance().getRequestQueenManager().cancelAll(tag);
        SearchApi.getInstance().loadClassification((String) params[0],(String) params[1], (int)params[2], 325100, tag, this);
    }

    @Override
    public String getListJson(JSONObject data) {
        // The user array sits at data.list and is returned as a JSON string.
        return data.optJSONObject("data").optString("list");
    }

    @Override
    protected ArrayList<User> parseListData(String jsonData, LogicResult parser) throws JSONException {
        // Fields use opt getters, so a missing key yields 0 or an empty string instead of an
        // exception; rq supplies the user's rq value and sv the Bigv flag.
        ArrayList<User> users = new ArrayList<>();
        JSONArray array = new JSONArray(jsonData);
        for (int i = 0; i < array.length(); i++) {
            User user = new User();
            JSONObject css = array.optJSONObject(i);
            user.setId(css.optInt("userid"));
            user.setName(css.optString("nick_name"));
            user.setPhoto(css.optString("img"));
            user.setRq(css.optLong("rq"));
            user.setBigv(css.optInt("sv"));
            users.add(user);
        }
        return users;
    }

    @Override
    public void onResponseJson(JSONObject json, int requestCode) {
        if (requestCode == 325100) {
            if (ResponseParser.getInstance().parseStandard(json).isSuccess()) {
                JSONObject jsonObject = json.optJSONObject("data");
                JSONArray jsonArray_style = jsonObject.optJSONArray("style");
                ArrayList<String> list_style = new ArrayList<>();
                // "全部" is prepended as the first choice, so a reply with styles [a, b] yields [全部,
                // a, b].
                list_style.add("全部");
                for (int i = 0; i < jsonArray_style.length(); i++) {
                    list_style.add(jsonArray_style.optString(i));
                }
                LogicResult logicResult_style = new LogicResult();
                logicResult_style.setReturnObject(list_style);
                logicCallback(logicResult_style, 1);
                JSONArray jsonArray_identity = jsonObject.optJSONArray("identity");
                ArrayList<String> list_identity = new ArrayList<>();
                list_identity.add("全部");
                for (int i = 0; i < jsonArray_identity.length(); i++) {
                    list_identity.add(jsonArray_identity.optString(i));
                }
                LogicResult logicResult_identity = new LogicResult();
                logicResult_identity.setReturnObject(list_identity);
                logicCallback(logicResult_identity, 2);
            }
        }
        super.onResponseJson(json, requestCode);
    }
}
