/*
 * Runs the background work for funding orders and reports each outcome through the inherited
 * logicCallback with an integer code. The address list request goes out through CrowdfundingApi
 * with request code 1. Its reply comes back to onResponseJson or onErrorResponse, which answer 1
 * with a parsed list or 2 with a message. The two order methods call MyHomeRepository on a new
 * thread and answer 5/6 or 3/4.
 */
package com.dalvotix.client.active.api;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.ResponseParser;
import com.dalvotix.client.R;
import com.dalvotix.client.active.entity.Address;
import com.dalvotix.client.active.entity.FundPayment;
import com.dalvotix.client.myhome.MyHomeRepository;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FundOrderHandler extends BaseLogic implements JsonResponseListener {
    public FundOrderHandler(String tag, final LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    /**
     * Request code 1 routes the reply to the case 1 branch of onResponseJson and to the check in
     * onErrorResponse, and the tag is passed along with it.
     */
    public void requestAddressList() {
        CrowdfundingApi.getInstance().requestAddressList(this, 1, tag);
    }

    /**
     * Runs getWxPayOrder off the calling thread, so logicCallback is invoked from that worker
     * thread, with code 5 for a successful result and 6 for a failed one.
     */
    public void createOrder(final Context context, final FundPayment pay) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    LogicResult result = new MyHomeRepository().getWxPayOrder(context, pay);
                    if (result.isSuccess()) {
                        logicCallback(result, 5);
                    } else {
                        logicCallback(result, 6);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogicResult result = new LogicResult();
                    result.setMessage("生成订单失败，请稍后再试");
                    logicCallback(result, 6);
                }
            }
        }).start();
    }

    /**
     * Follows the same pattern as createOrder but calls getAlipayOrder and uses code 3 for success
     * and 4 for failure, including the exception fallback.
     */
    public void submitPayment(final Context context, final FundPayment pay) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    LogicResult result = new MyHomeRepository().getAlipayOrder(context,pay);
                    if (result.isSuccess()) {
                        logicCallback(result, 3);
                    } else {
                        logicCallback(result, 4);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogicResult result = new LogicResult();
                    result.setMessage("生成订单失败，请稍后再试");
                    logicCallback(result, 4);
                }
            }
        }).start();
    }

    @Override
    public void onResponseJson(JSONObject json, int requestCode) {
        LogicResult result;
        switch (requestCode) {
            case 1:
                try {
                    result = ResponseParser.getInstance().parse(json);
                    if (result.isSuccess()) {
                        // optString yields an empty string when data is missing, which is treated
                        // like an empty list and reported as code 2 with the server message.
                        String listJson = json.optString("data");
                        if (TextUtils.isEmpty(listJson)) {
                            logicCallback(result.getMessage(), 2);
                        } else {
                            ArrayList<Address> addressArrayList = parseAddressList(listJson, result);
                            if (addressArrayList != null) {
                                // An empty array, such as data of [], also falls back to code 2,
                                // so code 1 only carries a list with at least one address.
                                if (addressArrayList.size() == 0) {
                                    logicCallback(result.getMessage(), 2);
                                } else {
                                    result.setReturnObject(addressArrayList);
                                    logicCallback(result, 1);
                                }
                            }
                        }
                    } else {
                        logicCallback(result.getMessage(), 2);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    logicCallback(getContextString(R.string.server_err), 2);
                }
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError, int requestCode) {
        // Only request code 1 is handled, so errors for other codes produce no callback.
        if (requestCode == 1) {
            logicCallback(getContextString(R.string.server_err), 2);
        }
    }

    /**
     * Each array element is taken as a string with optString and parsed by Gson into an Address,
     * keeping array order; a string that is not a JSON array throws JSONException.
     */
    protected ArrayList<Address> parseAddressList(String json, LogicResult result) throws JSONException {
        ArrayList<Address> items = new ArrayList<>();
        JSONArray ary = new JSONArray(json);
        for (int i = 0; i < ary.length(); i++) {
            Address address = GsonUtil.getInstall().fromJson(ary.optString(i), Address.class);
            items.add(address);
        }
        return items;
    }
}
