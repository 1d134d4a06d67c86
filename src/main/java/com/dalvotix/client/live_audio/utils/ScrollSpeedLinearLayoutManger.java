/*
 * LinearLayoutManager whose smoothScrollToPosition runs a LinearSmoothScroller with a near-zero
 * time per pixel, so a smooth scroll reaches its target almost at once while still using the
 * smooth-scroll path.
 */
package com.dalvotix.client.live_audio.utils;

import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

/**
 * 自定义平滑滚动速度的 LinearLayoutManager。
 */

public class ScrollSpeedLinearLayoutManger extends LinearLayoutManager {

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {

        LinearSmoothScroller linearSmoothScroller =
                new LinearSmoothScroller(recyclerView.getContext()) {
                    @Override
                    public PointF computeScrollVectorForPosition(int targetPosition) {
                        // The scroller asks this layout manager for the direction toward the
                        // target, which it needs while the target view is not yet laid out.
                        return ScrollSpeedLinearLayoutManger.this
                                .computeScrollVectorForPosition(targetPosition);
                    }
                    //每像素滚动耗时极短，滚动几乎瞬间完成
                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // LinearSmoothScroller rounds the scroll time up with ceil, so a 2000 px
                        // scroll at this rate comes to 1 ms.
                        return 0.00000000001f;
                    }
                };
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }

    /**
     * Passes a null Context to the parent, which leaves the default vertical, non-reversed layout.
     */
    protected ScrollSpeedLinearLayoutManger() {
        super(null);
    }
}
