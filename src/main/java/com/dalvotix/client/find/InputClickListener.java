package com.dalvotix.client.find;

import android.view.View;

/**
 * Tap that opens the comment input of a dynamic's detail page: shows the input bar and gives it
 * the focus.
 */
public class InputClickListener implements View.OnClickListener {

    private final FindDynamicDetailsActivity activity;

    public InputClickListener(FindDynamicDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.inputLayout != null) {
            activity.inputLayout.setVisibility(View.VISIBLE);
            activity.inputLayout.requestFocus();
        }
    }
}
