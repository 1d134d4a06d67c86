package com.dalvotix.client.find;

import android.widget.CompoundButton;

/**
 * Tab radio of the square feed: checking it shows the newest posts (tab 0).
 */
public class HallCheckListener implements CompoundButton.OnCheckedChangeListener {

    private final FindDynamicFragment fragment;

    public HallCheckListener(FindDynamicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            fragment.selectTab(0);
        }
    }
}
