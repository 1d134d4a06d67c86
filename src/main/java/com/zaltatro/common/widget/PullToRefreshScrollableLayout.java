/*
 * A pull-to-refresh wrapper whose refreshable content is a vertical ScrollableLayout. A pull from
 * the start is allowed when the layout's offset is 0, and from the end when it has scrolled to the
 * bottom of its first child. On API 9 and above the layout is an OverScrollLayout, which passes
 * each overScrollBy call to OverScrollHelper with the wrapper as target. The platform over-scroll
 * effect on the layout is turned off.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.common.widget.listview.extra.OverScrollHelper;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.dalvotix.client.R;

public class PullToRefreshScrollableLayout extends PullToRefreshBase {
    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        // Supplies the layout built by createLayout; later casts of refreshableView depend on it
        // being a ScrollableLayout.
        return createLayout(context, attrs);
    }

    public PullToRefreshScrollableLayout(Context context) {
        super(context);
    }

    public PullToRefreshScrollableLayout(Context context,
                                         AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshScrollableLayout(Context context,
                                         PullToRefreshBase.Mode mode) {
        super(context, mode);
    }

    public PullToRefreshScrollableLayout(Context context, PullToRefreshBase.Mode mode,
                                         PullToRefreshBase.AnimationStyle style) {
        super(context, mode, style);
    }

    @Override
    public final PullToRefreshBase.Orientation getPullToRefreshScrollDirection() {
        return PullToRefreshBase.Orientation.VERTICAL;
    }

    /**
     * Inner class, so OverScrollHelper can be given the enclosing wrapper as its target.
     */
    final class OverScrollLayout extends ScrollableLayout {
        public OverScrollLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
                                       int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
                                       boolean isTouchEvent) {
            // Keeps the base result and reports the same deltas and offsets, plus this layout's
            // scroll range, to OverScrollHelper.
            final boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
                    scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
            OverScrollHelper.overScroll(PullToRefreshScrollableLayout.this, deltaX, scrollX, deltaY, scrollY,
                    getScrollRange(), isTouchEvent);
            return returnValue;
        }

        /**
         * Range is the first child's height minus the padded inner height, never below 0. For
         * example, child 1500, height 1000 and padding 20 + 20 give 1500 - 960 = 540.
         */
        private int getScrollRange() {
            final int itemCount = getChildCount();

            // We only need the scrollable height if we have some child views
            if (itemCount > 0) {
                int scrollRange = Math.max(0, getChildAt(0).getHeight()
                        - (getHeight() - getPaddingBottom() - getPaddingTop()));

                return scrollRange;
            } else {
                // Return 0 otherwise, as we can't scroll over views that aren't there
                return 0;
            }
        }
    }

    protected ScrollableLayout createLayout(Context context, AttributeSet attrs) {
        final ScrollableLayout layout;

        // overScrollBy exists only from API 9, so older platforms get a plain ScrollableLayout.
        if (Build.VERSION.SDK_INT >= 9) {
            layout = new OverScrollLayout(context, attrs);
        } else {
            layout = new ScrollableLayout(context, attrs);
        }
        layout.setId(R.id.ktv_scrollablelayout);
        // The platform over-scroll effect is turned off on the layout.
        ViewCompat.setOverScrollMode(layout, ViewCompat.OVER_SCROLL_NEVER);
        return layout;
    }

    @Override
    protected boolean isReadyForPullStart() {
        // A pull from the start is allowed only when the layout is exactly at offset 0.
        return ((ScrollableLayout) refreshableView).getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        // Needs a first child, and an offset of at least that child's height minus this wrapper's
        // height. For example, child 2000 and wrapper 800 need an offset of 1200.
        View scrollViewChild = ((ScrollableLayout) refreshableView).getChildAt(0);
        return (null != scrollViewChild && ((ScrollableLayout) refreshableView).getScrollY() >= (scrollViewChild.getHeight()
                - getHeight()));
    }
}
