package com.dalvotix.client.find;

import android.view.View;

/**
 * Comment count of a dynamic's detail page: scrolls the page to the first comment, below the
 * dynamic's header.
 */
public class CommentClickListener implements View.OnClickListener {

    private final FindDynamicDetailsActivity activity;

    public CommentClickListener(FindDynamicDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.listView != null) {
            activity.listView.setSelection(activity.listView.getHeaderViewsCount());
        }
    }
}
