/*
 * Sends an address save or update through CrowdfundingApi, using request code 1 for both. It then
 * reports to the logic callback as follows: a successful result object with code 1, the server's
 * failure message with code 2, and a transport error text with code 3. Callers therefore cannot
 * tell from the code whether a save or an update finished.
 */
package com.dalvotix.client.active.api;

import com.android.volley.VolleyError;
import com.dalvotix.client.R;
import com.dalvotix.client.active.entity.Address;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.ResponseParser;

import org.json.JSONObject;

public class AddressEditRequest extends BaseLogic implements JsonResponseListener {
    public AddressEditRequest(String tag, LogicCallback logicCallback) {
        super(tag, logicCallback);
    }
    public void saveAddress(Address address){
        CrowdfundingApi.getInstance().saveAddress(this,1,address,tag);
    }
    public void updateAddress(Address address){
        CrowdfundingApi.getInstance().updateAddress(this,1,address,tag);
    }
    @Override
    public void onResponseJson(JSONObject resultJson, int requestCode) {
        LogicResult ret = ResponseParser.getInstance().parse(resultJson);
        switch (requestCode){
            case 1:
                if (ret.isSuccess()) {
                    logicCallback(ret, 1);
                } else {
                    // Only the message string is passed on failure, not the whole LogicResult as
                    // on success.
                    logicCallback(ret.getMessage(), 2);
                }
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        switch (requestCode){
            case 1:
                // SERVER and NETWORK errors map to string resources; any other type gets a fixed
                // Chinese text with the error type appended. All three report code 3.
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 3);
                        break;
                    case NETWORK:
                        logicCallback(getContextString(R.string.other_net_err), 3);
                        break;
                    default:
                        logicCallback("出现了一个错误:类型为:" + error.getType(),3);
                }
                break;
        }

    }
}
