package com.dalvotix.client.live.ui;

import android.view.View;

import com.dalvotix.client.dialog.ViewDialog;

/**
 * Activity-page gift store, balance too low: closes the prompt.
 */
class BalanceDialogCancelListener implements View.OnClickListener {
    private final GiftStoreDialogActDelegate delegate;
    private final ViewDialog dialog;

    BalanceDialogCancelListener(GiftStoreDialogActDelegate delegate, ViewDialog dialog) {
        this.delegate = delegate;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
