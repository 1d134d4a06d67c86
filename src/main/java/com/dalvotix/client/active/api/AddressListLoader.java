/*
 * Loads the user's address list with request code 325100 and deletes addresses with request code
 * 1, both through CrowdfundingApi. Every response and error is first forwarded to ListLogic, and
 * then only code 1 (delete) is handled here. A successful delete reports the result with code 1
 * and a failed one reports the message with code 3. Transport errors on delete report 32501 for
 * server or unknown types and 32502 for network. parseList turns each array element into an
 * Address with Gson.
 */
package com.dalvotix.client.active.api;

import com.android.volley.VolleyError;
import com.dalvotix.client.R;
import com.dalvotix.client.active.entity.Address;
import com.dalvotix.client.util.GsonUtil;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressListLoader extends ListLogic<Address> {
    public AddressListLoader(String tag, BaseLogic.LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    /**
     * args is ignored; the address request carries no paging, only the login sign.
     */
    public void loadAddresses(Object... args) {
        CrowdfundingApi.getInstance().requestAddressList(this, 325100, tag);
    }

    public void deleteAddress(String addressId){
        CrowdfundingApi.getInstance().deleteAddress(this,1,addressId,tag);
    }

    @Override
    public void onResponseJson(JSONObject resultJson, int requestCode) {
        // The superclass runs before the delete handling, for list and delete responses alike.
        super.onResponseJson(resultJson,requestCode);
        LogicResult ret = ResponseParser.getInstance().parse(resultJson);
        switch (requestCode) {
            case 1://删除地址
                if (ret.isSuccess()) {
                    logicCallback(ret, 1);
                } else {
                    logicCallback(ret.getMessage(), 3);
                }
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        // Errors are also forwarded to ListLogic first; the codes below apply only to the delete
        // request.
        super.onErrorResponse(error,requestCode);
        switch (requestCode) {
            case 1:
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 32501);
                        break;
                    case NETWORK:
                        logicCallback(getContextString(R.string.other_net_err), 32502);
                        break;
                    default:
                        // Unknown error types share code 32501 with server errors and carry the
                        // type name in the message.
                        logicCallback("出现了一个错误:类型为:" + error.getType(),32501);
                }
        }
    }

    @Override
    protected ArrayList<Address> parseList(String jsonData, LogicResult logicResult) throws JSONException {
        ArrayList<Address> results = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(jsonData);
        for (int i = 0;i < jsonArray.length();i++){
            // optString gives each element's JSON text, which Gson then maps onto Address fields.
            Address address = GsonUtil.getInstall().fromJson(jsonArray.optString(i),Address.class);
            results.add(address);
        }
        return results;
    }
}
