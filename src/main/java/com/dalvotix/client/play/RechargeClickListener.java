package com.dalvotix.client.play;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.dalvotix.client.myhome.ui.BePayActivity;
import com.dalvotix.client.util.UmentStatisticsUtils;

/**
 * "确定" of NewPlayActivity's balance dialog (answer 1015, not enough beans): opens the bean
 * recharge page the way the ring-tone downloader's balance dialog does, and closes the dialog.
 */
class RechargeClickListener implements View.OnClickListener {

    private final NewPlayActivity activity;
    private final Activity context;
    private final Dialog dialog;

    RechargeClickListener(NewPlayActivity activity, Activity context, Dialog dialog) {
        this.activity = activity;
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        UmentStatisticsUtils.addUmentRechargeSongFailCount(context);
        Intent intent = new Intent(context, BePayActivity.class);
        intent.putExtra("GD", -1);
        intent.putExtra("buy_type", 0);
        context.startActivity(intent);
        dialog.dismiss();
    }
}
