/*
 * Keeps a gift store's page indicator and empty message in step with the pager. On each newly
 * selected page, whichever of the four delegates the constructor was given redraws its indicator
 * and then its empty state. Scroll progress and scroll-state changes are ignored.
 */
package com.dalvotix.client.live.ui;

import android.support.v4.view.ViewPager;

/**
 * Gift store: a new tab brings its page indicator and empty message. Serves the landscape store
 * too, through PageChangeListenerImpl.
 */
class GiftPageChangeListener implements ViewPager.OnPageChangeListener {
    /**
     * Only one of these four is set per instance, and the null checks below let one class serve
     * every store.
     */
    private GiftStoreDialogDelegate delegate;
    private GiftStoreDialogActDelegate actDelegate;
    private GiftStoreDialogActLanscapeDelegate landDelegate;
    private GiftStoreDialogLanscapeDelegate lanscapeDelegate;

    GiftPageChangeListener(GiftStoreDialogDelegate delegate) {
        this.delegate = delegate;
    }

    GiftPageChangeListener(GiftStoreDialogActDelegate delegate) {
        this.actDelegate = delegate;
    }

    GiftPageChangeListener(GiftStoreDialogActLanscapeDelegate delegate) {
        this.landDelegate = delegate;
    }

    GiftPageChangeListener(GiftStoreDialogLanscapeDelegate delegate) {
        this.lanscapeDelegate = delegate;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * The position is not passed on, because both update methods take no arguments.
     */
    @Override
    public void onPageSelected(int position) {
        if (delegate != null) {
            delegate.updateIndicator();
            delegate.updateEmptyState();
        }
        if (actDelegate != null) {
            actDelegate.updateIndicator();
            actDelegate.updateEmptyState();
        }
        if (landDelegate != null) {
            landDelegate.updateIndicator();
            landDelegate.updateEmptyState();
        }
        if (lanscapeDelegate != null) {
            lanscapeDelegate.updateIndicator();
            lanscapeDelegate.updateEmptyState();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
