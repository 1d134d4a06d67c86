package com.dalvotix.client.live.ui;

import com.dalvotix.client.live.widget.PagerSlidingTabStrip;

/**
 * Landscape gift store: a tapped tab shows its page.
 */
class TabClickListener implements PagerSlidingTabStrip.OnTabClickListener {
    private final GiftStoreDialogLanscapeDelegate delegate;

    TabClickListener(GiftStoreDialogLanscapeDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onTabClicked(int tabPosition) {
        delegate.viewPager.setCurrentItem(tabPosition);
    }
}
