/*
 * Requests one page of crowdfunding items through CrowdfundingApi with request code 325100, acting
 * as its own response listener. The overridden parseList then converts each element of the
 * returned JSON array into a Funding object with Gson.
 */
package com.dalvotix.client.active.api;

import com.dalvotix.client.active.entity.Funding;
import com.dalvotix.client.util.GsonUtil;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class FundingListLoader extends ListLogic<Funding> {
    public FundingListLoader(String tag, BaseLogic.LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    public void loadFundings(Object... args){
        // args[0] must be an Integer page number; no page size is sent.
        CrowdfundingApi.getInstance().requestFundingList(this, 325100, (Integer)args[0], tag);
    }

    @Override
    protected ArrayList<Funding> parseList(String jsonData, LogicResult logicResult) throws JSONException {
        ArrayList<Funding> results = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(jsonData);
        for (int i = 0;i < jsonArray.length();i++){
           // optString yields the element's JSON text for Gson to map onto Funding.
           Funding item = GsonUtil.getInstall().fromJson(jsonArray.optString(i),Funding.class);
            results.add(item);
        }
        return results;
    }
}
