package com.dalvotix.client.live.ui;

import android.view.View;

import com.dalvotix.client.dialog.ViewDialog;

/**
 * Gift store, balance too low: closes the prompt.
 */
class BalanceCancelListener implements View.OnClickListener {
    private final GiftStoreDialogDelegate delegate;
    private final ViewDialog dialog;

    BalanceCancelListener(GiftStoreDialogDelegate delegate, ViewDialog dialog) {
        this.delegate = delegate;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
