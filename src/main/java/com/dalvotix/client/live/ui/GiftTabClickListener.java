package com.dalvotix.client.live.ui;

import com.dalvotix.client.live.widget.PagerSlidingTabStrip;

/**
 * Gift store: a tapped tab shows its page. Serves the landscape store too, through TabClickListener.
 */
class GiftTabClickListener implements PagerSlidingTabStrip.OnTabClickListener {
    private GiftStoreDialogDelegate delegate;
    private GiftStoreDialogLanscapeDelegate landDelegate;

    GiftTabClickListener(GiftStoreDialogDelegate delegate) {
        this.delegate = delegate;
    }

    GiftTabClickListener(GiftStoreDialogLanscapeDelegate delegate) {
        this.landDelegate = delegate;
    }

    @Override
    public void onTabClicked(int tabPosition) {
        (delegate != null ? delegate.viewPager : landDelegate.viewPager).setCurrentItem(tabPosition);
    }
}
