/*
 * Keeps one wallet for the whole process in a static field. refresh sends the signed-in user's
 * sign and id. It replaces the wallet only when the reply has errcode 0 and a data object, and
 * then runs onDone. Readers call getWallet afterwards.
 */
package com.dalvotix.client.live.data;

import com.android.volley.VolleyError;
import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.live.entity.WalletInfo;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.GsonUtil;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.LinkedHashMap;

/**
 * The signed-in user's live wallet, shared by the gift stores: null until refresh has loaded it.
 */
public class WalletManager {
    /**
     * A failed or empty refresh keeps the last wallet, so it may be older than the latest request.
     */
    private static WalletInfo wallet;

    public static WalletInfo getWallet() {
        return wallet;
    }

    /** Loads the wallet; onDone runs on the main thread whether or not it loaded. */
    public static void refresh(final Runnable onDone) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        String sign = UserApi.getLoginSign(MyApplication.getContext());
        params.put("sign", sign == null ? "" : URLDecoder.decode(sign));
        params.put("userid", String.valueOf(UserApi.getUserId()));
        HttpRequestHelper.get(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json, int reqCode) {
                JSONObject data = json.optJSONObject("data");
                // Gson builds a new WalletInfo each time instead of updating the old one in place.
                if (json.optInt("errcode", -1) == 0 && data != null) {
                    wallet = GsonUtil.getInstall().fromJson(data.toString(), WalletInfo.class);
                }
                onDone.run();
            }

            @Override
            public void onErrorResponse(VolleyError error, int reqCode) {
                // Runs on a network error too, so callers learn only that the request ended, not
                // whether the wallet changed.
                onDone.run();
            }
        }, ApiUrls.apiBaseUrl + "live/wallet", params, 0, "WalletManager");
    }
}
