/*
 * Meant to run on a background thread. It builds the signed request, calls the API synchronously,
 * and reports exactly one Message to the handler.
 */
package com.dalvotix.client.play;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.myhome.BalanceResult;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.net.ApiClient;
import com.dalvotix.client.net.JsonResponse;

import org.json.JSONObject;

import java.util.LinkedHashMap;

/**
 * Loads the signed-in user's balances from "wealth/show" on the thread that runs it, then sends
 * handler 524289 with a BalanceResult, 524290 when the server answers with a failure, or 524291
 * when the request or its parsing fails.
 */
public class BalanceTask implements Runnable {
    /**
     * The three what codes are distinct, so the receiving handler can switch on msg.what.
     */
    public static final int MSG_BALANCE_LOADED = 524289;
    public static final int MSG_BALANCE_FAILED = 524290;
    public static final int MSG_BALANCE_ERROR = 524291;

    private final Context context;
    private final Handler handler;

    public BalanceTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void run() {
        // The message is obtained before the try, so every path, including a thrown exception,
        // ends in exactly one sendMessage.
        Message msg = handler.obtainMessage();
        try {
            LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
            params.put("sign", UserApi.getLoginSign(context));
            params.put("userId", UserApi.getUserId());
            JsonResponse response = ApiClient.request(ApiUrls.apiBaseUrl + "wealth/show", params);
            // Success needs a response, its success flag and non-null data. Data that is not a
            // JSON object throws and becomes MSG_BALANCE_ERROR.
            if (response != null && response.isSuccess() && response.getData() != null) {
                JSONObject data = new JSONObject(response.getData());
                msg.what = MSG_BALANCE_LOADED;
                // A missing "gedou" or "gd" key is read as 0 instead of failing.
                msg.obj = new BalanceResult(data.optDouble("gedou", 0), data.optDouble("gd", 0));
            } else {
                msg.what = MSG_BALANCE_FAILED;
                // obj carries the server's message, or null when there was no response at all.
                msg.obj = response == null ? null : response.getMessage();
            }
        } catch (Exception e) {
            // On error, obj stays null, as it was obtained.
            msg.what = MSG_BALANCE_ERROR;
        }
        handler.sendMessage(msg);
    }
}
