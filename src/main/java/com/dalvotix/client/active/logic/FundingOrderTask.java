/*
 * Loads one funding order's detail and updates its address through FundingApi, with this object
 * receiving both replies. Request code 1 (detail) reports callback code 1 with a Gson-built
 * FundingOrderDetail, or 2 on failure. Request code 2 (address update) reports 3 or 4. Transport
 * errors follow the same split, so callers see 2 and 4 for both server and network failures.
 */
package com.dalvotix.client.active.logic;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.dalvotix.client.R;
import com.dalvotix.client.active.entity.Address;
import com.dalvotix.client.active.entity.FundingOrderDetail;
import com.dalvotix.client.util.GsonUtil;

import org.json.JSONObject;

public class FundingOrderTask extends BaseLogic implements JsonResponseListener2
{

    public FundingOrderTask(String tag, LogicCallback callback) {
        super(tag, callback);
    }

    public void loadOrderDetail(String orderId) {
        // this.tag and tag name the same field.
        FundingApi.getInstance().getPayItemDetail(this, 1, orderId, this.tag);
    }

    public void updateOrderAddress(FundingOrderDetail detail, Address address) {
        FundingApi.getInstance().updateOrderAddressRequest(this,2,detail, address, tag);
    }

    @Override
    public void onResponseJson(JSONObject response, int requestCode) {
        // Parsed once for both request codes; the failure branches pass this whole result, not
        // just its message.
        LogicResult result = ResponseParser.getInstance().parseStandard(response);
        switch (requestCode) {
            case 1:
                if (result.isSuccess()) {
                    // The data field is read as text and bound by Gson, and the result's return
                    // object carries the detail to the callback.
                    FundingOrderDetail detail = GsonUtil.getInstall().fromJson(response.optString("data"), FundingOrderDetail.class);
                    result.setReturnObject(detail);
                    logicCallback(result, 1);
                } else {
                    logicCallback(result, 2);
                }
                break;
            case 2 :
                if (result.isSuccess()) {
                    logicCallback(result,3);
                }else {
                    logicCallback(result,4);
                }
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        switch (requestCode) {
            case 1:
                // Server errors get server_err and all other types other_net_err, always with code
                // 2 for this request.
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err),2);
                        break;
                    case NETWORK:
                        logicCallback(getContextString(R.string.other_net_err),2);
                        break;
                    default:
                        logicCallback(getContextString(R.string.other_net_err),2);
                }
                break;
            case 2 :
                // Same mapping for the address update, ending in code 4.
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err),4);
                        break;
                    case NETWORK:
                        logicCallback(getContextString(R.string.other_net_err),4);
                        break;
                    default:
                        logicCallback(getContextString(R.string.other_net_err),4);
                }
                break;
        }
    }
}
