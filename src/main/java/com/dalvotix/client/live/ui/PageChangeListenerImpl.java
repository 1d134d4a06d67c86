package com.dalvotix.client.live.ui;

import android.support.v4.view.ViewPager;

/**
 * Landscape gift store: a new tab brings its page indicator and empty message.
 */
class PageChangeListenerImpl implements ViewPager.OnPageChangeListener {
    private final GiftStoreDialogLanscapeDelegate delegate;

    PageChangeListenerImpl(GiftStoreDialogLanscapeDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        delegate.updateIndicator();
        delegate.updateEmptyState();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
