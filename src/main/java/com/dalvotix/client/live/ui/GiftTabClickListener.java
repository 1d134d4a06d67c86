package com.dalvotix.client.live.ui;

import com.dalvotix.client.live.widget.PagerSlidingTabStrip;

/**
 * Gift store: a tapped tab shows its page.
 */
class GiftTabClickListener implements PagerSlidingTabStrip.OnTabClickListener {
    private final GiftStoreDialogDelegate delegate;

    GiftTabClickListener(GiftStoreDialogDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onTabClicked(int tabPosition) {
        delegate.viewPager.setCurrentItem(tabPosition);
    }
}
