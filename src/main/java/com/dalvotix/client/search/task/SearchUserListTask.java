/*
 * Musician search task built directly on ListLogic rather than on the search base, so it has no
 * portrait lookup. search calls searchMusicians with k, pn, ps and callback type 325100. parseList
 * maps each entry of the response's list array to a User with Gson.
 */
package com.dalvotix.client.search.task;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.model.User;
import com.dalvotix.client.search.api2.SearchApi;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchUserListTask extends ListLogic<User> {

    public SearchUserListTask(String tag, BaseLogic.LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    public void search(String k,int t,int filterType,int pn,int ps,int sortType) {
        SearchApi.getInstance().searchMusicians(k,pn,ps,this,325100, this.tag);
    }

    @Override
    protected ArrayList<User> parseList(String response, LogicResult dto) throws JSONException {
        ArrayList<User> tmpSl = new ArrayList<>();
        JSONObject jo = new JSONObject(response);
        // An empty data object, or one without a list array, yields an empty list.
        if(jo.length() > 0){
            JSONArray musicians = jo.optJSONArray("list");
            for (int i = 0; musicians != null && i < musicians.length(); i++) {
                tmpSl.add(GsonUtil.getInstall().fromJson(musicians.optString(i),User.class));
            }
        }
        return tmpSl;
    }
}
