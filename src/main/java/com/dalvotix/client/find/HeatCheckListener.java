package com.dalvotix.client.find;

import android.widget.CompoundButton;

/**
 * Tab radio of the square feed: checking it shows the hot posts (tab 2).
 */
public class HeatCheckListener implements CompoundButton.OnCheckedChangeListener {

    private final FindDynamicFragment fragment;

    public HeatCheckListener(FindDynamicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            fragment.selectTab(2);
        }
    }
}
