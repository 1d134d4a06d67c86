package com.dalvotix.client.live.active.task;

import android.app.Activity;

import com.dalvotix.client.live.data.WalletManager;

/**
 * Keeps the gift panel of the open live room ready: starting it (again on each room entry) loads
 * the user's live wallet, the balance the panel's gifts are paid from; a start while a load is
 * under way is dropped.
 */
public class GiftPanel {
    private final Activity activity;
    private boolean started;

    public GiftPanel(Activity activity) {
        this.activity = activity;
    }

    public void start(int roomId) {
        if (activity.isFinishing() || started) {
            return;
        }
        started = true;
        WalletManager.refresh(new Runnable() {
            @Override
            public void run() {
                // The panel reads WalletManager.getWallet() when it opens; a later start loads
                // it again.
                started = false;
            }
        });
    }

    public void stop() {
        started = false;
    }
}
