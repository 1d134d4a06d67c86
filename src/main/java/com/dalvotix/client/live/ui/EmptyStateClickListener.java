package com.dalvotix.client.live.ui;

import android.view.View;

/**
 * Live-room landscape gift store: tapping the empty message loads the gift list again.
 */
class EmptyStateClickListener implements View.OnClickListener {
    private final GiftStoreDialogActLanscapeDelegate delegate;

    EmptyStateClickListener(GiftStoreDialogActLanscapeDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onClick(View v) {
        delegate.requestGiftList();
    }
}
