package com.dalvotix.client.dj;

import android.widget.CompoundButton;

/**
 * The second tab of DJCollectionlistActivity: checking it shows the collected song lists page.
 */
class ListTabCheckListener implements CompoundButton.OnCheckedChangeListener {
    private final DJCollectionlistActivity activity;

    ListTabCheckListener(DJCollectionlistActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked && activity.viewPager.getCurrentItem() != 1) {
            activity.viewPager.setCurrentItem(1);
        }
    }
}
