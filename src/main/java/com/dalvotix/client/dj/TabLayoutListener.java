package com.dalvotix.client.dj;

import android.view.ViewTreeObserver;
import android.widget.RadioButton;

/**
 * After the first layout of DJCollectionlistActivity's content, checks the tab of the page shown,
 * then stops listening.
 */
class TabLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final DJCollectionlistActivity activity;

    TabLayoutListener(DJCollectionlistActivity activity) {
        this.activity = activity;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onGlobalLayout() {
        activity.contentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        int index = activity.viewPager.getCurrentItem();
        if (index < activity.tabGroup.getChildCount()) {
            ((RadioButton) activity.tabGroup.getChildAt(index)).setChecked(true);
        }
    }
}
