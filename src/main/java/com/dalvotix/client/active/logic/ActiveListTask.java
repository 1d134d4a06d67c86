/*
 * Loads a page of activities from the getList endpoint under ApiUrls.webBaseUrl and maps each
 * array entry to an Active. It differs from ActiveListJsonTask in the request it sends and the
 * short uppercase keys it reads, and it keeps ListLogic's parseResponse instead of overriding it.
 */
package com.dalvotix.client.active.logic;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.active.entity.Active;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiveListTask extends ListLogic<Active>
{


    public ActiveListTask(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    @Override
    public void load(Object... args) {
        // The (int) casts unbox the Object arguments, so both must be non-null Integers: args[0]
        // page, args[1] page size.
        ActiveApi.getInstance().getActiveList(this, 325100,(int) args[0], (int) args[1],  tag);
    }

    @Override
    protected ArrayList<Active> parseList(String json, LogicResult result) throws JSONException {
        ArrayList<Active> list = new ArrayList<>();
        JSONArray data = new JSONArray(json);
        for(int i = 0;i< data.length();i++){
            JSONObject object = data.optJSONObject(i);
            Active active = new Active();
            // Only the nine keys below are read; type, organizer and status fields are not set
            // here.
            active.setId(object.optInt("ID"));
            active.setDescribe(object.optString("DESC"));
            active.setIcon(object.optString("IC"));
            active.setShareIcon(object.optString("SIC"));
            active.setJoinCount(object.optLong("UN"));
            // ST and ET are scaled by 1000 like the V2 parser's times, e.g. 60 becomes 60000.
            active.setStartTime(object.optLong("ST")*1000);
            active.setEndTime(object.optLong("ET")*1000);
            active.setTitle(object.optString("TI"));
            active.setUrl(object.optString("URL"));
            list.add(active);
        }
        return list;
    }



}
