/*
 * Loads the latest crowdfunding projects through getLastProjects and parses them with Gson. Unlike
 * the ListLogic tasks it extends JsonDataLoader, and its data is an object whose project array
 * holds the items rather than a bare array.
 */
package com.dalvotix.client.active.logic;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.JsonDataLoader;
import com.dalvotix.client.active.entity.NewFunding;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewFundingListTask extends JsonDataLoader<NewFunding>
{

    public NewFundingListTask(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    @Override
    public void load(Object... args) {
        // args are page, page size and status, each a non-null Integer, and status -99 makes
        // getLastProjects leave the filter out.
        FundingApi.getInstance().getLastProjects(this,325100,(int) args[0],(int) args[1],(int) args[2], tag);
    }


    @Override
    protected ArrayList<NewFunding> parseList(String json, LogicResult result) throws JSONException {
        ArrayList<NewFunding> list = new ArrayList<>();
        JSONObject jsonArray = new JSONObject(json);
        JSONArray array = null;
        // A missing or non-array project key gives an empty list instead of an error, e.g. data {}
        // yields no items.
        if ((array = jsonArray.optJSONArray("project")) != null) {
            for (int i = 0; i < array.length(); i++) {
                // Each element's JSON text is bound to NewFunding by Gson.
                String obj = array.optString(i);
                NewFunding newFunding = GsonUtil.getInstall().fromJson(obj, NewFunding.class);
                list.add(newFunding);
            }
        }
        return list;
    }

}
