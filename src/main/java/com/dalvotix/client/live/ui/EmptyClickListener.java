package com.dalvotix.client.live.ui;

import android.view.View;

/**
 * Landscape gift store: tapping the empty message loads the gift list again.
 */
class EmptyClickListener implements View.OnClickListener {
    private final GiftStoreDialogLanscapeDelegate delegate;

    EmptyClickListener(GiftStoreDialogLanscapeDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onClick(View v) {
        delegate.requestGiftList();
    }
}
