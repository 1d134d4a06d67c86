/*
 * Requests one page of activities through ActiveApi, passing itself as the response listener, and
 * turns the list JSON into Active objects. ListLogic calls the overridden parseList with the list
 * data as a JSON array string, and each element's short keys are copied into the matching setters.
 */
package com.dalvotix.client.active.api;

import com.dalvotix.client.active.entity.Active;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiveListLoader extends ListLogic<Active> {
    public ActiveListLoader(String tag, BaseLogic.LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    /**
     * args[0] is the page and args[1] the page size; both must be Integer, and fewer than two
     * arguments throws. 325100 is the request code passed back with the response.
     */
    public void loadActives(Object... args){
        ActiveApi.getInstance().requestActives(this,325100,(Integer)args[0],(Integer)args[1],tag);
    }

    @Override
    protected ArrayList<Active> parseList(String jsonData,LogicResult logicResult) throws JSONException {
        ArrayList<Active> results = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(jsonData);
        for (int i = 0;i < jsonArray.length();i++){
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            Active active = new Active();
            // The opt getters yield 0 or an empty string for a missing key, so an element without
            // a field still produces an Active.
            active.setId(jsonObject.optInt("ID"));
            active.setDescribe(jsonObject.optString("DESC"));
            active.setIcon(jsonObject.optString("IC"));
            active.setShareIcon(jsonObject.optString("SIC"));
            active.setJoinCount(jsonObject.optLong("UN"));
            // Start and end times arrive in seconds and are stored in milliseconds, e.g. ST 60
            // becomes 60000; a missing key stays 0.
            active.setStartTime(jsonObject.optLong("ST") * 1000L);
            active.setEndTime(jsonObject.optLong("ET") * 1000L);
            active.setTitle(jsonObject.optString("TI"));
            active.setUrl(jsonObject.optString("URL"));
            results.add(active);
        }
        return results;
    }
}
