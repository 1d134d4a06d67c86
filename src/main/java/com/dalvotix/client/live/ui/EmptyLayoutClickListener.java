package com.dalvotix.client.live.ui;

import android.view.View;

/**
 * Activity-page gift store: tapping the empty message asks for the gift list again (code 589825,
 * sent by requestClose).
 */
class EmptyLayoutClickListener implements View.OnClickListener {
    private final GiftStoreDialogActDelegate delegate;

    EmptyLayoutClickListener(GiftStoreDialogActDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onClick(View v) {
        delegate.requestClose();
    }
}
