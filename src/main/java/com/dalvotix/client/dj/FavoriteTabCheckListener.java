package com.dalvotix.client.dj;

import android.widget.CompoundButton;

/**
 * The first tab of DJCollectionlistActivity: checking it shows the favourite songs page.
 */
class FavoriteTabCheckListener implements CompoundButton.OnCheckedChangeListener {
    private final DJCollectionlistActivity activity;

    FavoriteTabCheckListener(DJCollectionlistActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked && activity.viewPager.getCurrentItem() != 0) {
            activity.viewPager.setCurrentItem(0);
        }
    }
}
