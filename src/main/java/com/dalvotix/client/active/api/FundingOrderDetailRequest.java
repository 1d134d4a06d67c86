/*
 * Fetches one crowdfunding order's detail (request code 1) and saves a shipping address onto an
 * order (request code 2), both through CrowdfundingApi. Results reach the logic callback as 1 for
 * detail loaded, 2 for detail failed, 3 for address saved and 4 for address save failed. On codes
 * 2 and 4, a server-side failure passes the LogicResult but a transport error passes a String. The
 * callback must therefore check the object's type.
 */
package com.dalvotix.client.active.api;

import com.android.volley.VolleyError;
import com.dalvotix.client.R;
import com.dalvotix.client.active.entity.Address;
import com.dalvotix.client.active.entity.FundingOrderDetail;
import com.dalvotix.client.util.GsonUtil;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.ResponseParser;

import org.json.JSONObject;

public class FundingOrderDetailRequest extends BaseLogic implements JsonResponseListener {
    public FundingOrderDetailRequest(String tag, LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    public void requestOrderDetail(String orderId){
        CrowdfundingApi.getInstance().requestPayItemDetail(this,1,orderId,tag);
    }

    public void updateOrderAddress(FundingOrderDetail orderDetail, Address address){
        CrowdfundingApi.getInstance().updateOrderAddress(this,2,orderDetail,address,tag);
    }

    @Override
    public void onResponseJson(JSONObject resultJson, int requestCode) {
        LogicResult retJson = ResponseParser.getInstance().parse(resultJson);
        switch (requestCode){
            case 1://获取订单详情
                if (retJson.isSuccess()){
                    // The detail is parsed from the raw response's "data" field rather than from
                    // the LogicResult, then attached to it as the return object.
                    FundingOrderDetail item = GsonUtil.getInstall().fromJson(resultJson.optString("data"),FundingOrderDetail.class);
                    retJson.setReturnObject(item);
                    logicCallback(retJson, 1);
                }else {
                    logicCallback(retJson, 2);
                }
                break;
            case 2://保存收货地址
                if (retJson.isSuccess()){
                    logicCallback(retJson, 3);
                }else {
                    logicCallback(retJson, 4);
                }
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        switch (requestCode){
            case 1:
                // Every error type, including unknown ones, maps to code 2; only the message
                // differs, and unknown types reuse the network-error text.
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 2);
                        break;
                    case NETWORK:
                        logicCallback(getContextString(R.string.other_net_err), 2);
                        break;
                    default:
                        logicCallback(getContextString(R.string.other_net_err), 2);
                        break;
                }
                break;
            case 2:
                // The same mapping for the address update, reported as code 4.
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 4);
                        break;
                    case NETWORK:
                        logicCallback(getContextString(R.string.other_net_err), 4);
                        break;
                    default:
                        logicCallback(getContextString(R.string.other_net_err), 4);
                        break;
                }
                break;
        }
    }
}
