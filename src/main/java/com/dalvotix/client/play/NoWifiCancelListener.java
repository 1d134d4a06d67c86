/*
 * Click handler bound to one ConfirmDialog instance; a click only dismisses that dialog, leaving
 * the mobile-data download preference and any download check untouched.
 */
package com.dalvotix.client.play;

import android.view.View;

import com.dalvotix.client.widget.ConfirmDialog;

/**
 * "取消" of NewPlayActivity's no-wifi prompt: closes it, nothing is downloaded.
 */
class NoWifiCancelListener implements View.OnClickListener {

    private final NewPlayActivity activity;
    private final ConfirmDialog dialog;

    NoWifiCancelListener(NewPlayActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
