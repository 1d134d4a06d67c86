/*
 * Confirm listener for a LogoutDialog. On the right button it calls
 * PlayerController.syncCurrentItem(true) and sets the network alert preference to true. It keeps
 * the notifier it was created with.
 */
package com.zaltatro.common.player.manager.provider;

import com.zaltatro.common.player.PlayerController;
import com.dalvotix.client.app.AppPreference;
import com.dalvotix.client.widget.LogoutDialog;

class PlayStateNotifier$6 implements LogoutDialog.ConfirmListener {
    final PlayStateNotifier this$0;

    PlayStateNotifier$6(PlayStateNotifier notifier) {
        this$0 = notifier;
    }

    @Override
    public void rightClick() {
        PlayerController.syncCurrentItem(true);
        AppPreference.getInstance().setNetworkAlert(true);
    }
}
