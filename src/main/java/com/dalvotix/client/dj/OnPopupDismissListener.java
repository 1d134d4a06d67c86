package com.dalvotix.client.dj;

import android.content.DialogInterface;

/**
 * MySongListActivity's new song list dialog closed: the keyboard goes away with it.
 */
class OnPopupDismissListener implements DialogInterface.OnDismissListener {

    private final MySongListActivity activity;

    OnPopupDismissListener(MySongListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.hideSoftInput();
    }
}
