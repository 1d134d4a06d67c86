/*
 * Wraps LinearLayoutManager so vertical scrolling can be switched off and each scroll step is
 * scaled by a ratio; the fields start as enabled and 1.0.
 */
package com.dalvotix.client.widget.StickyNavLayout;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class CustomLinearLayoutManager extends LinearLayoutManager {

    private boolean scrollEnabled = true;

    private double scrollRatio = 1.0;

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {

        // With ratio 0.5 and dy 40 it scrolls 20; if all 20 moved, the full 40 is reported as
        // consumed, otherwise the smaller real amount.
        int scrolled = super.scrollVerticallyBy((int) (scrollRatio * dy), recycler, state);
        if (scrolled == (int) (scrollRatio * dy)) {
            return dy;
        } else {
            return scrolled;
        }
    }

    protected CustomLinearLayoutManager() {
        super(null);
    }
}
