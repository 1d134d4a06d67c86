package com.dalvotix.client.live.ui;

import android.view.ViewTreeObserver;

/**
 * Activity-page gift store: the gift list is asked for (code 589825, sent by requestClose) when
 * the panel is first drawn.
 */
class RootViewPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    private final GiftStoreDialogActDelegate delegate;

    RootViewPreDrawListener(GiftStoreDialogActDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean onPreDraw() {
        if (delegate.firstLayout) {
            delegate.firstLayout = false;
            delegate.requestClose();
        }
        return true;
    }
}
