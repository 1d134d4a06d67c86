package com.dalvotix.client.live.ui;

import android.view.View;

/**
 * Gift store: tapping the empty message loads the gift list again.
 */
class EmptyViewClickListener implements View.OnClickListener {
    private final GiftStoreDialogDelegate delegate;

    EmptyViewClickListener(GiftStoreDialogDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onClick(View v) {
        delegate.requestLoad();
    }
}
