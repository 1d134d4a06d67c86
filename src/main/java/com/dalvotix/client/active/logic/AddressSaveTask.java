/*
 * Sends create or update requests for an Address through FundingApi and turns the reply into
 * callback codes. Success gives 1 with the parsed result, a failed status gives 2 with the server
 * message, and any transport error gives 3 with a text. saveAddress and updateAddress both use
 * request code 1, so both replies take the same path below.
 */
package com.dalvotix.client.active.logic;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.dalvotix.client.R;
import com.dalvotix.client.active.entity.Address;

import org.json.JSONObject;

public class AddressSaveTask extends BaseLogic implements JsonResponseListener2
{

    public AddressSaveTask(String tag, LogicCallback callback) {
        super(tag, callback);
    }

    public void saveAddress(Address address) {
        FundingApi.getInstance().saveAddressRequest(this, 1, address,tag);
    }

    public void updateAddress(Address address) {
        FundingApi.getInstance().updateAddressRequest(this, 1,address, tag);
    }

    @Override
    public void onResponseJson(JSONObject response, int requestCode) {
        // parseStandard is applied before the switch, so it runs for any request code.
        LogicResult result = ResponseParser.getInstance().parseStandard(response);
        switch (requestCode) {
            case 1:
                if (result.isSuccess()) {
                    logicCallback(result,1);
                } else {
                    logicCallback(result.getMessage(),2);
                }
                break;
        }

    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        switch (requestCode) {
            case 1:
                // All error types end in code 3, and only the message differs: server_err for
                // SERVER, other_net_err for NETWORK, otherwise a fixed text plus the type.
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err),3);
                        break;
                    case NETWORK:
                        logicCallback(getContextString(R.string.other_net_err),3);
                        break;
                    default:
                        logicCallback("出现了一个错误:类型为:"+error.getType(),3);
                }

        }
    }
}
