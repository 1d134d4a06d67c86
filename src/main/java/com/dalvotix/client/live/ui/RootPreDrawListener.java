/*
 * Runs a one-time gift load on the first pre-draw of the gift store's panel, for either the
 * portrait delegate or the landscape one.
 */
package com.dalvotix.client.live.ui;

import android.view.ViewTreeObserver;

/**
 * Gift store: the gift list is loaded when the panel is first drawn.
 */
class RootPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    /**
     * Only one of the two delegates is set, by whichever constructor ran; the other stays null,
     * which is why each branch checks for null.
     */
    private GiftStoreDialogDelegate delegate;
    private GiftStoreDialogActLanscapeDelegate landDelegate;

    RootPreDrawListener(GiftStoreDialogDelegate delegate) {
        this.delegate = delegate;
    }

    RootPreDrawListener(GiftStoreDialogActLanscapeDelegate delegate) {
        this.landDelegate = delegate;
    }

    @Override
    public boolean onPreDraw() {
        if (delegate != null && delegate.autoRefresh) {
            // Clearing the flag before loading keeps later frames from loading again; returning
            // true lets every frame draw.
            delegate.autoRefresh = false;
            delegate.loadData();
        }
        if (landDelegate != null && landDelegate.firstLoad) {
            landDelegate.firstLoad = false;
            landDelegate.reloadGifts();
        }
        return true;
    }
}
