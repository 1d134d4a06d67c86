/*
 * Passes the title bar's tab picks to the find screen's pager through the fragment's viewPager
 * field.
 */
package com.dalvotix.client.find;

import com.dalvotix.client.widget.XTitleBarLinearLayout;

/**
 * A tapped title tab shows its page.
 */
class FindTabCheckListener implements XTitleBarLinearLayout.OnTabSelectedListener {

    private final FindFragment fragment;

    FindTabCheckListener(FindFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTabSelected(int index) {
        // The tab index is used as the page index unchanged, so tab order must match page order.
        fragment.viewPager.setCurrentItem(index);
    }
}
