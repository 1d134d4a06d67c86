/*
 * Handles two kinds of work: fetching the address list through FundingApi and creating a fund
 * order through MyHomeService on a background thread. Address replies arrive through the
 * JsonResponseListener2 methods under request code 1 and end in callback code 1 with the list or 2
 * with a message. Order creation calls logicCallback with codes 5 and 6 for createPaymentOrder and
 * 3 and 4 for createOrder, success first. Callers tell these outcomes apart only by the codes, so
 * the codes must stay distinct.
 */
package com.dalvotix.client.active.logic;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.dalvotix.client.R;
import com.dalvotix.client.active.entity.Address;
import com.dalvotix.client.active.entity.FundPayment;
import com.dalvotix.client.myhome.MyHomeService;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FundPaymentTask extends BaseLogic implements JsonResponseListener2
{

    public FundPaymentTask(String tag, LogicCallback callback) {
        super(tag, callback);
    }

    public void loadAddresses() {
        FundingApi.getInstance().getAddressList(this, 1,tag);
    }

    public void createPaymentOrder(final Context context, final FundPayment fundPayment, final String payMode) {
        // The service call runs on a fresh thread per call, and logicCallback is then invoked from
        // that thread rather than the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MyHomeService myHomeService = new MyHomeService();
                    LogicResult result = myHomeService.createWxFundOrder(context, fundPayment, payMode);
                    // A result that is not a success is passed on as the same object with code 6.
                    if (result.isSuccess()) {
                        logicCallback(result,5);
                    } else {
                        logicCallback(result,6);
                    }

                } catch (Exception e) {
                    // Any exception from the service is turned into a new LogicResult with a fixed
                    // message, so the caller still receives code 6.
                    e.printStackTrace();
                    LogicResult result = new LogicResult();
                    result.setMessage("生成订单失败，请稍后再试");
                    logicCallback(result,6);
                }
            }
        }).start();
    }

    public void createOrder(final Context context, final FundPayment fundPayment, final String payMode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MyHomeService myHomeService = new MyHomeService();
                    // Same flow as createPaymentOrder but with a different MyHomeService order
                    // method and codes 3 for success and 4 for failure or exception.
                    LogicResult result = myHomeService.createAlipayFundOrder(context, fundPayment, payMode);
                    if (result.isSuccess()) {
                        logicCallback(result,3);
                    } else {
                        logicCallback(result,4);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    LogicResult result = new LogicResult();
                    result.setMessage("生成订单失败，请稍后再试");
                    logicCallback(result,4);
                }
            }
        }).start();
    }

    @Override
    public void onResponseJson(JSONObject response, int requestCode) {

        switch (requestCode) {
            case 1:
                // The try also covers parseAddressList, whose JSONException becomes server_err
                // with code 2.
                try {
                    LogicResult result = ResponseParser.getInstance().parseStandard(response);
                    if (result.isSuccess()) {
                        String data = response.optString("data");
                        // A missing or empty data field counts as no addresses and reports code 2
                        // with the status message.
                        if (TextUtils.isEmpty(data)) {
                            logicCallback(result.getMessage(),2);
                        }else {
                            ArrayList<Address> list = parseAddressList(data, result);
                            if (list != null) {
                                // An empty array, e.g. data "[]", also reports code 2; only a
                                // non-empty list is attached as the return object with code 1.
                                if (list.size() == 0) {
                                    logicCallback(result.getMessage(),2);
                                } else {
                                    result.setReturnObject(list);
                                    logicCallback(result,1);
                                }
                            }
                        }
                    } else {
                        logicCallback(result.getMessage(),2);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    logicCallback(getContextString(R.string.server_err),2);
                }
                break;
        }

    }


    protected ArrayList<Address> parseAddressList(String json, LogicResult result) throws JSONException {
        ArrayList<Address> list = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(json);
        for (int i = 0; i < jsonArray.length(); i++) {
            // optString yields each element's JSON text for Gson to bind to Address.
            String obj = jsonArray.optString(i);
            Address address = GsonUtil.getInstall().fromJson(obj, Address.class);
            list.add(address);
        }
        return list;
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        // Only request code 1 is handled, and every error type gives server_err with code 2, the
        // same code as an empty list.
        if (requestCode == 1) {
            logicCallback(getContextString(R.string.server_err),2);
        }
    }
}
