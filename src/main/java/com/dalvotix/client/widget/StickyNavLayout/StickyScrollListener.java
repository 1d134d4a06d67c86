/*
 * Turns RecyclerView scroll deltas into four events: reached top, reached bottom, scrolling up and
 * scrolling down. onScrolled keeps a running total of the scroll. It then checks the list's edges
 * before it looks at the direction of the delta. All events go to one optional ScrollCallback,
 * which setScrollListener sets.
 */
package com.dalvotix.client.widget.StickyNavLayout;

import android.support.v7.widget.RecyclerView;

import com.zaltatro.framework.component.debug.KGLog;

public class StickyScrollListener extends RecyclerView.OnScrollListener {

    private int topOffset = 0;
    private int bottomOffset;

    public void setTopOffset(int offset) {
        topOffset = offset;
    }

    public void setBottomOffset(int offset) {
        bottomOffset = offset;
    }

    private int totalDy;

    public int getTotalDy() {
        return totalDy;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Adds the negated delta. After downward scrolls of 30 and then 20 pixels, totalDy is -50.
        // The total is updated even when no callback is set.
        totalDy -= dy;
        // Top is tested before bottom. A list too short to scroll either way therefore reports
        // only onScrolledToTop.
        if (!recyclerView.canScrollVertically(-1)) {
            KGLog.d("ScrollListener", "onScrolledToTop.... dy : " + dy);
            KGLog.d("noesc", "onScrolled dy:" + dy+" totalDy="+totalDy);
            Math.abs(dy);
            if (null != scrollListener) {
                scrollListener.onScrolledToTop();
            }

        } else if (!recyclerView.canScrollVertically(1)) {
            if (null != scrollListener) {
                scrollListener.onScrolledToBottom();
            }
        } else {
            // A dy of zero away from both edges fires neither direction callback.
            if (dy < 0) {
                if (null != scrollListener) {
                    scrollListener.onScrollUp();
                }
            } else if (dy > 0) {
                if (null != scrollListener) {
                    scrollListener.onScrollDown();
                }
            }
        }
    }

    public interface ScrollCallback {
        void onScrollUp();

        void onScrollDown();

        void onScrolledToTop();

        void onScrolledToBottom();
    }

    private ScrollCallback scrollListener;

    public void setScrollListener(ScrollCallback listener) {
        scrollListener = listener;
    }

}
