/*
 * Loads the user's funding orders and sends order actions, reporting each outcome to the
 * LogicCallback as a numeric code. requestData fetches a page of orders, which the loader parses
 * through parseData from orderlist.data. Status changes go out with request id 1 (cancel_order) or
 * 2 (confirm_delivery), and loadOrders uses id 3. onResponseJson and onErrorResponse turn those
 * ids into callback codes 1–6. The id 3 response also saves a 1 or 0 preference under the current
 * user id.
 */
package com.dalvotix.client.active.logic;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.JsonDataLoader;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.active.entity.FundingOrder;
import com.dalvotix.client.active.entity.NewFundingOrder;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.prefs.PrefsHelper;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FundingOrderList extends JsonDataLoader<NewFundingOrder> {

    public FundingOrderList(String tag, BaseLogic.LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    public void requestData(Object... params) {
        // Expects exactly two ints then a String in params; a shorter array or another type throws
        // before the request is sent.
        FundingApi.getInstance().getMyOrders(this, 325100,
                (int) params[0], (int) params[1], (String) params[2], tag);
    }

    public void loadOrders() {
        FundingApi.getInstance().getPayItems(this, 3,
                1, tag);
    }

    public void updateOrderStatus(int userId, int orderId, String action) {
        // Only the two listed actions send a request; any other value does nothing. A null action
        // throws NullPointerException, as any switch on a null String does.
        switch (action) {
            case "cancel_order":
                FundingApi.getInstance().changeOrderStatus(this, 1,
                        userId, orderId, action, tag);
                break;
            case "confirm_delivery":
                FundingApi.getInstance().changeOrderStatus(this, 2,
                        userId, orderId, action, tag);
                break;
        }
    }

    @Override
    protected ArrayList<NewFundingOrder> parseData(String jsonStr, LogicResult result) throws JSONException {
        ArrayList<NewFundingOrder> results = new ArrayList<>();
        JSONObject jsonObject = new JSONObject(jsonStr);
        // Missing "orderlist" or "data" gives an empty list rather than an error.
        JSONObject orderObj = jsonObject.optJSONObject("orderlist");
        JSONArray jsonArray = null;
        if (orderObj != null) {
            jsonArray = orderObj.optJSONArray("data");
        }
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element is read back as a string and parsed with Gson into a
                // NewFundingOrder.
                results.add(GsonUtil.getInstall().fromJson(jsonArray.optString(i), NewFundingOrder.class));
            }
        }
        return results;
    }

    @Override
    public void onResponseJson(JSONObject object, int id) {
        super.onResponseJson(object, id);
        LogicResult result = parseResult(object);
        // Ids 1 and 2 map to codes 1/2 and 3/4 depending on result.isSuccess. For example, a
        // successful confirm_delivery (id 2) reports code 3.
        switch (id) {
            case 1:
                if (result.isSuccess()) {
                    logicCallback(result, 1);
                } else {
                    logicCallback(result, 2);
                }
                break;
            case 2:
                if (result.isSuccess()) {
                    logicCallback(result, 3);
                } else {
                    logicCallback(result, 4);
                }
                break;
            case 3:
                // Id 3 does not check isSuccess: only whether the "data" array held any elements
                // decides the outcome.
                JSONArray jsonArray = object.optJSONArray("data");
                ArrayList<FundingOrder> orders = new ArrayList<>();
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        orders.add(GsonUtil.getInstall().fromJson(jsonArray.optString(i), FundingOrder.class));
                    }
                }
                if (!orders.isEmpty()) {
                    // The preference key is the user id as a string. It stores 1 when at least one
                    // order came back and 0 otherwise, and callback code 5 or 6 is sent to match.
                    PrefsHelper.putInt(MyApplication.getContext(), "" + UserApi.getUserId(), 1);
                    logicCallback(result, 5);
                } else {
                    PrefsHelper.putInt(MyApplication.getContext(), "" + UserApi.getUserId(), 0);
                    logicCallback(result, 6);
                }
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int id) {
        super.onErrorResponse(error, id);
        switch (id) {
            case 1:
            // A network error on either status change reports code 4, and an error on id 3 reports
            // code 6.
            case 2:
                logicCallback(getCommonErrString(error), 4);
                break;
            case 3:
                logicCallback(getCommonErrString(error), 6);
                break;
        }
    }
}
