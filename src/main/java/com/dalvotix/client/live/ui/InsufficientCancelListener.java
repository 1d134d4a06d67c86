package com.dalvotix.client.live.ui;

import android.view.View;

import com.dalvotix.client.dialog.ViewDialog;

/**
 * Landscape gift store, balance too low: closes the prompt.
 */
class InsufficientCancelListener implements View.OnClickListener {
    private final GiftStoreDialogLanscapeDelegate delegate;
    private final ViewDialog dialog;

    InsufficientCancelListener(GiftStoreDialogLanscapeDelegate delegate, ViewDialog dialog) {
        this.delegate = delegate;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
