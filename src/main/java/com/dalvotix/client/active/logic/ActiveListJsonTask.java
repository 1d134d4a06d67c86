/*
 * Loads one page of activities from the V2 list endpoint and turns its JSON array into Active
 * objects. ListLogic drives the flow: load issues the request with this object as listener under
 * request code 325100, parseResponse reads the status via ResponseParser, and parseList maps the
 * data array.
 */
package com.dalvotix.client.active.logic;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.active.entity.Active;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiveListJsonTask extends ListLogic<Active>
{

    public ActiveListJsonTask(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    @Override
    public void load(Object... args) {
        // args[0] is the page and args[1] the page size; both must be Integer, otherwise the cast
        // throws ClassCastException.
        ActiveApi.getInstance().getActiveListV2(this, 325100,(Integer) args[0], (Integer) args[1],  tag);
    }


    @Override
    public LogicResult parseResponse(JSONObject json)
    {
        // Uses parseStatus rather than the parseStandard call the address and order tasks use.
        return ResponseParser.getInstance().parseStatus(json);
    }

    @Override
    protected ArrayList<Active> parseList(String json, LogicResult result) throws JSONException {
        ArrayList<Active> list = new ArrayList<>();
        JSONArray data = new JSONArray(json);
        for(int i = 0;i< data.length();i++){
            // Each element is read as an object, and missing keys fall back to the org.json opt
            // defaults instead of throwing.
            JSONObject object = data.optJSONObject(i);
            Active active = new Active();
            active.setId(object.optInt("id"));
            active.setDescribe(object.optString("desc"));
            active.setIcon(object.optString("icon"));
            active.setShareIcon(object.optString("share_icon"));
            active.setJoinCount(object.optLong("join_num"));
            // Time fields are multiplied by 1000, so start_time 1234 is stored as 1234000, while a
            // missing key yields 0 and stays 0.
            active.setStartTime(object.optLong("start_time")*1000);
            active.setEndTime(object.optLong("end_time")*1000);
            active.setTitle(object.optString("name"));
            active.setUrl(object.optString("url"));
            active.setType(object.optInt("type"));
            active.setOrganizer_id(object.optInt("organizer_id"));
            active.setOrganizer_img(object.optString("organizer_img"));
            active.setOrganizer_name(object.optString("organizer_name"));
            active.setStatus(object.optInt("status"));
            list.add(active);
        }
        return list;
    }



}
