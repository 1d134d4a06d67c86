/*
 * Fetches the user's address list through FundingApi and parses each array element with Gson,
 * while the same listener also serves a second request that loadAddressDetail sends with code 1.
 * Responses and errors first pass through ListLogic's handlers via super. Code 1 outcomes are then
 * reported with their own callback codes: 1 for success, 3 for a failed status, and 32501 or 32502
 * for transport errors.
 */
package com.dalvotix.client.active.logic;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.R;
import com.dalvotix.client.active.entity.Address;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressListTask extends ListLogic<Address>
{

    public AddressListTask(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    @Override
    public void load(Object... args) {
        FundingApi.getInstance().getAddressList(this, 325100, tag);
    }

    public void loadAddressDetail(String addressId) {
        FundingApi.getInstance().deleteAddress(this, 1,addressId, tag);
    }

    @Override
    public void onResponseJson(JSONObject response, int requestCode) {
        // super runs first for every request code, so the list request 325100 is still handled by
        // ListLogic, and the switch only adds handling for code 1.
        super.onResponseJson(response, requestCode);
        LogicResult result = ResponseParser.getInstance().parseStandard(response);
        switch (requestCode) {
            case 1:
                if (result.isSuccess()) {
                    logicCallback(result,1);
                } else {
                    // On a failed status only the message string is passed on, not the
                    // LogicResult.
                    logicCallback(result.getMessage(),3);
                }
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        super.onErrorResponse(error, requestCode);
        switch (requestCode) {
            case 1:
                // SERVER maps to 32501 and NETWORK to 32502, and any other type also reports 32501
                // with a fixed text ending in the type name.
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err),32501);
                        break;
                    case NETWORK:
                        logicCallback(getContextString(R.string.other_net_err),32502);
                        break;
                    default:
                        logicCallback("出现了一个错误:类型为:"+error.getType(),32501);
                }

        }
    }

    @Override
    protected ArrayList<Address> parseList(String json, LogicResult result) throws JSONException {
        ArrayList<Address> list = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(json);
        for (int i = 0; i < jsonArray.length(); i++) {
            // optString returns each element as JSON text, which Gson then binds to Address.
            String obj = jsonArray.optString(i);
            Address address = GsonUtil.getInstall().fromJson(obj,Address.class);
            list.add(address);
        }
        return list;
    }
}
