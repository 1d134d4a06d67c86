/*
 * When the pager settles on a page, checks the radio button at that index, so swiping moves the
 * tab highlight with it.
 */
package com.dalvotix.client.dj;

import android.support.v4.view.ViewPager;
import android.widget.RadioButton;

/**
 * Keeps DJCollectionlistActivity's radio tabs on the page the pager shows.
 */
class TabPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    private final DJCollectionlistActivity activity;

    TabPageChangeListener(DJCollectionlistActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        // Positions beyond the tab group's children are ignored rather than cast.
        if (position < activity.tabGroup.getChildCount()) {
            ((RadioButton) activity.tabGroup.getChildAt(position)).setChecked(true);
        }
    }
}
