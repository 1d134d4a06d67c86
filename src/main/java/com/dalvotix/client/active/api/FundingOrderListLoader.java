/*
 * Requests one page of the logged-in user's crowdfunding orders through requestPayItems, which
 * adds the login sign, with request code 325100. The overridden parseList converts each element of
 * the returned JSON array into a FundingOrder with Gson.
 */
package com.dalvotix.client.active.api;

import com.dalvotix.client.active.entity.FundingOrder;
import com.dalvotix.client.util.GsonUtil;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class FundingOrderListLoader extends ListLogic<FundingOrder> {
    public FundingOrderListLoader(String tag, BaseLogic.LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    public void loadFundingOrders(Object... args){
        // args[0] must be an Integer page number; fewer arguments or another type throws before
        // any request is sent.
        CrowdfundingApi.getInstance().requestPayItems(this, 325100, (Integer)args[0], tag);
    }

    @Override
    protected ArrayList<FundingOrder> parseList(String jsonData, LogicResult logicResult) throws JSONException {
        ArrayList<FundingOrder> results = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(jsonData);
        for (int i = 0;i < jsonArray.length();i++){
            // optString gives each element's JSON text for Gson to map onto FundingOrder.
            FundingOrder item = GsonUtil.getInstall().fromJson(jsonArray.optString(i),FundingOrder.class);
            results.add(item);
        }
        return results;
    }
}
