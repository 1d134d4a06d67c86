/*
 * Asks live/room/paystatus, with the open room's id and the login sign, whether the user may
 * watch. report turns the answer into a PlayerController code for the listener. Without an open
 * room it reports -1 at once and sends nothing.
 */
package com.dalvotix.client.live.logic;

import android.app.Activity;

import com.android.volley.VolleyError;
import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.live.event.PlayerController;
import com.dalvotix.client.live.model.LiveRoomInfo;
import com.dalvotix.client.live.session.LiveSession;
import com.dalvotix.client.myhome.UserApi;

import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * Asks the live server whether the signed-in user may watch the open room: the answer's data
 * says "paid" (1) or "free" (1). The listener hears 1 when paid, 0 when free and -1 otherwise,
 * a failed request included.
 */
public class RechargeChecker {

    public interface RechargeListener {
        void onRechargeResult(PlayerController result);
    }

    private final Activity activity;
    private final RechargeListener listener;

    public RechargeChecker(Activity activity, RechargeListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void check() {
        LiveRoomInfo room = LiveSession.getRoomInfo();
        if (room == null) {
            report(-1);
            return;
        }
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("roomId", String.valueOf(room.roomId));
        params.put("sign", UserApi.getLoginSign(activity));
        HttpRequestHelper.get(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json, int reqCode) {
                JSONObject data = json.optJSONObject("data");
                // A non-zero or missing errcode, or no data object, gives -1 before either flag is
                // read.
                if (json.optInt("errcode", -1) != 0 || data == null) {
                    report(-1);
                } else if (data.optInt("paid") == 1) {
                    report(1);
                } else if (data.optInt("free") == 1) {
                    report(0);
                } else {
                    report(-1);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int reqCode) {
                // A network or HTTP failure is reported as -1, the same as an unpaid room.
                report(-1);
            }
        }, ApiUrls.apiBaseUrl + "live/room/paystatus", params, 0, RechargeChecker.class.getSimpleName());
    }

    private void report(int code) {
        // Nothing is reported when the listener is null or the activity is finishing.
        if (listener != null && !activity.isFinishing()) {
            listener.onRechargeResult(new PlayerController(code));
        }
    }
}
