/*
 * Loads a page of pay items from FundingApi under request code 325100 and lets ListLogic feed the
 * data array to parseList, which binds each element to a FundingOrder with Gson.
 */
package com.dalvotix.client.active.logic;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.active.entity.FundingOrder;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class FundingOrderListTask extends ListLogic<FundingOrder>
{

    public FundingOrderListTask(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    @Override
    public void load(Object... args) {
        // args[0] must be a non-null Integer page number, and getPayItems adds the sign itself.
        FundingApi.getInstance().getPayItems(this, 325100, (int) args[0], tag);
    }


    @Override
    protected ArrayList<FundingOrder> parseList(String json, LogicResult result) throws JSONException {
        ArrayList<FundingOrder> list = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(json);
        for (int i = 0; i < jsonArray.length(); i++) {
            // optString gives each element's JSON text, which Gson binds to FundingOrder.
            String obj = jsonArray.optString(i);
            FundingOrder order = GsonUtil.getInstall().fromJson(obj, FundingOrder.class);
            list.add(order);
        }
        return list;
    }
}
