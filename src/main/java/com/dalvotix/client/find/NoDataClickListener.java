package com.dalvotix.client.find;

import android.view.View;

/**
 * Click on the dynamics feed's empty-content view: hands the tap to the feed's onNoDataClick.
 */
public class NoDataClickListener implements View.OnClickListener {

    private final FindDynamicFragment fragment;

    public NoDataClickListener(FindDynamicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onNoDataClick();
    }
}
