/*
 * A vertical LinearLayoutManager whose smooth scrolls run at a fixed speed per pixel scaled by
 * screen density. Vertical scrolling can be switched off with a flag without changing the
 * orientation.
 */
package com.dalvotix.client.videorecord.widget;

import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

public class CustomLinearLayoutManager extends LinearLayoutManager {

    private boolean verticalScrollEnabled = true;

    @Override
    public boolean canScrollVertically() {
        // Vertical scrolling stays off while verticalScrollEnabled is false, even if the parent
        // allows it. It starts as true.
        return verticalScrollEnabled && super.canScrollVertically();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {

        // The scroller asks this layout manager for the direction to the target, so it scrolls the
        // same way the standard smooth scroller would.
        LinearSmoothScroller linearSmoothScroller =
                new LinearSmoothScroller(recyclerView.getContext()) {
                    @Override
                    public PointF computeScrollVectorForPosition(int targetPosition) {
                        return CustomLinearLayoutManager.this
                                .computeScrollVectorForPosition(targetPosition);
                    }

                    //This returns the milliseconds it takes to scroll one pixel.
                    //这将控制滑动速度
                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // Milliseconds per pixel falls as density rises, so a scroll covering the
                        // same physical distance takes about the same time on any screen. Example:
                        // at 480 dpi this is 25 / 480, about 0.052 ms per pixel, so 1000 pixels
                        // take about 52 ms.
                        return 25f / displayMetrics.densityDpi;
                    }
                };
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);

    }

    /**
     * The one-argument LinearLayoutManager constructor with a null context gives the default
     * vertical, non-reversed layout. Being protected, the constructor can be called only from
     * subclasses or this package.
     */
    protected CustomLinearLayoutManager() {
        super(null);
    }

}
