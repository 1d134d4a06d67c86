package com.dalvotix.client.live.ui;

import android.view.ViewTreeObserver;

/**
 * Landscape gift store: the gift list is loaded when the panel is first drawn.
 */
class PreDrawListener2 implements ViewTreeObserver.OnPreDrawListener {
    private final GiftStoreDialogLanscapeDelegate delegate;

    PreDrawListener2(GiftStoreDialogLanscapeDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean onPreDraw() {
        if (delegate.initialized) {
            delegate.initialized = false;
            delegate.reloadGiftList();
        }
        return true;
    }
}
