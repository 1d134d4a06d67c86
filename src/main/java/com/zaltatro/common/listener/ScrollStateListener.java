package com.zaltatro.common.listener;

import android.widget.AbsListView;

/**
 * List scroll listener that hands each scroll-state change on to onScrollStateChange.
 */
public abstract class ScrollStateListener implements AbsListView.OnScrollListener {

    public abstract void onScrollStateChange(int scrollState);

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        onScrollStateChange(scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
