package com.dalvotix.client.live.ui;

import android.view.View;

/**
 * Landscape gift store: the send button gives the selected gift.
 */
class SendClickListener implements View.OnClickListener {
    private final GiftStoreDialogLanscapeDelegate delegate;

    SendClickListener(GiftStoreDialogLanscapeDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onClick(View v) {
        delegate.confirmSend();
    }
}
