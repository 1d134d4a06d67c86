/*
 * Cancel listener for a LogoutDialog. On the left button it starts QualityActivity from the
 * activity given at construction, then sets the network alert preference to true. It keeps a
 * reference to that activity for as long as the listener exists.
 */
package com.zaltatro.common.player.manager.provider;

import android.app.Activity;
import android.content.Intent;

import com.dalvotix.client.app.AppPreference;
import com.dalvotix.client.setting.QualityActivity;
import com.dalvotix.client.widget.LogoutDialog;

class PlayStateNotifier$7 implements LogoutDialog.CancelListener {
    final PlayStateNotifier this$0;

    final Activity activity;

    PlayStateNotifier$7(PlayStateNotifier notifier, Activity activity) {
        this$0 = notifier;
        this.activity = activity;
    }

    @Override
    public void leftClick() {
        Intent intent = new Intent(activity, QualityActivity.class);
        activity.startActivity(intent);
        AppPreference.getInstance().setNetworkAlert(true);
    }
}
