package com.dalvotix.client.live.ui;

import android.view.View;

import com.dalvotix.client.dialog.ViewDialog;

/**
 * Live-room landscape gift store, balance too low: closes the prompt.
 */
class DialogCancelListener implements View.OnClickListener {
    private final GiftStoreDialogActLanscapeDelegate delegate;
    private final ViewDialog dialog;

    DialogCancelListener(GiftStoreDialogActLanscapeDelegate delegate, ViewDialog dialog) {
        this.delegate = delegate;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
