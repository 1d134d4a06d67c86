package com.dalvotix.client.live.logic;

import android.app.Activity;
import android.content.Intent;

import com.dalvotix.client.myhome.ui.BePayActivity;

/**
 * Leads a user whose coin balance is not loaded to the recharge screen, then tells the listener.
 */
public class RechargeGuide {

    public interface RechargeGuideListener {
        void onGuideResult(RechargeResult result);
    }

    private final Activity activity;
    private final RechargeGuideListener listener;

    public RechargeGuide(Activity activity, RechargeGuideListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void start() {
        if (activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent(activity, BePayActivity.class);
        // GD is -1 while no balance is loaded, as the other recharge entries pass it.
        intent.putExtra("GD", -1);
        intent.putExtra("buy_type", 0);
        activity.startActivity(intent);
        if (listener != null) {
            listener.onGuideResult(new RechargeResult(1));
        }
    }
}
