/*
 * Buys the open live room's ticket. start checks the room in LiveSession and any loaded wallet
 * balance, then posts the room id and login sign to live/room/buy. report turns each outcome into
 * a LivePanelController for the listener. A missing room gives -4, and a balance known to be too
 * low gives -5, both before any request is sent.
 */
package com.dalvotix.client.live.logic;

import android.app.Activity;

import com.android.volley.VolleyError;
import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.live.event.LivePanelController;
import com.dalvotix.client.live.model.LiveRoomInfo;
import com.dalvotix.client.live.session.LiveSession;
import com.dalvotix.client.live.wallet.LiveWallet;
import com.dalvotix.client.myhome.UserApi;

import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * Buys the open live room's ticket with the user's coins through the live server. The listener
 * hears 1 when the server took the payment, -5 when the balance is known to be too low, and -4
 * when the server refused or the request failed.
 */
public class GiftPurchase {

    public interface PurchaseListener {
        void onPurchaseResult(LivePanelController result);
    }

    private final Activity activity;
    private final PurchaseListener listener;

    public GiftPurchase(Activity activity, PurchaseListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void start() {
        LiveRoomInfo room = LiveSession.getRoomInfo();
        if (room == null) {
            report(-4);
            return;
        }
        // The balance is checked only when LiveWallet has one loaded; with none, the server
        // decides. Example: an amount of 50 against a teachMoney of 80 gives -5.
        if (LiveWallet.getBalance() != null && LiveWallet.getBalance().getAmount() < room.teachMoney) {
            report(-5);
            return;
        }
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("roomId", String.valueOf(room.roomId));
        params.put("sign", UserApi.getLoginSign(activity));
        HttpRequestHelper.post(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json, int reqCode) {
                // Only errcode 0 counts as bought; a missing errcode reads as -1 and so gives -4.
                report(json.optInt("errcode", -1) == 0 ? 1 : -4);
            }

            @Override
            public void onErrorResponse(VolleyError error, int reqCode) {
                report(-4);
            }
        }, ApiUrls.apiBaseUrl + "live/room/buy", params, 0, GiftPurchase.class.getSimpleName());
    }

    private void report(int code) {
        // Results are dropped when there is no listener or the activity is finishing, so a late
        // network answer does not reach a closing screen.
        if (listener != null && !activity.isFinishing()) {
            listener.onPurchaseResult(new LivePanelController(code));
        }
    }
}
