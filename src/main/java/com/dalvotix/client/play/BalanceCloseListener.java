/*
 * Click handler that dismisses the Dialog passed in at construction. onClick calls dismiss without
 * a null check, so the dialog must be non-null.
 */
package com.dalvotix.client.play;

import android.app.Dialog;
import android.view.View;

/**
 * "我知道了" of NewPlayActivity's balance dialog: closes it.
 */
class BalanceCloseListener implements View.OnClickListener {

    private final NewPlayActivity activity;
    private final Dialog dialog;

    BalanceCloseListener(NewPlayActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
