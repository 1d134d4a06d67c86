// Stand-in for RecyclerViewPager (com.lsjwzh.widget.recyclerviewpager, not served by Maven Central): only the members this project calls.
package com.lsjwzh.widget.recyclerviewpager;

import android.content.Context;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView (with a LinearLayoutManager whose items fill it) that moves one page at a time:
 * a drag past the trigger offset or a fling turns the page, anything less goes back. Listeners are
 * told (old position, new position) whenever the page shown changes.
 */
public class RecyclerViewPager extends RecyclerView {
    private float triggerOffset = 0.25f;
    private float flingFactor = 0.15f;
    private int currentPosition;
    private final List<Object> listeners = new ArrayList<>();

    public RecyclerViewPager(Context context) {
        super(context);
    }

    public RecyclerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Fraction of a page a drag must pass to turn the page (0.25 by default). */
    public void setTriggerOffset(float triggerOffset) {
        this.triggerOffset = triggerOffset;
    }

    /** How much of a fling's speed turns into extra pages (0.15 by default). */
    public void setFlingFactor(float flingFactor) {
        this.flingFactor = flingFactor;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void a(a_2 listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void a(OnPageChangedListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /** Removes every page listener. */
    public void a() {
        listeners.clear();
    }

    private boolean horizontal() {
        LayoutManager lm = getLayoutManager();
        return lm == null || lm.canScrollHorizontally();
    }

    private int pageSize() {
        return horizontal() ? getWidth() - getPaddingLeft() - getPaddingRight()
                : getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private int itemCount() {
        Adapter<?> adapter = getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    void setCurrent(int position) {
        int old = currentPosition;
        currentPosition = position;
        if (old != position) {
            for (Object l : new ArrayList<>(listeners)) {
                if (l instanceof a_2) {
                    ((a_2) l).a(old, position);
                } else {
                    ((OnPageChangedListener) l).OnPageChanged(old, position);
                }
            }
        }
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
        setCurrent(position);
    }

    @Override
    public void smoothScrollToPosition(int position) {
        int count = itemCount();
        if (count == 0 || getLayoutManager() == null) {
            return;
        }
        position = Math.max(0, Math.min(position, count - 1));
        LinearSmoothScroller scroller = new LinearSmoothScroller(getContext()) {
            @Override
            protected int getHorizontalSnapPreference() {
                return SNAP_TO_START;
            }

            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }
        };
        scroller.setTargetPosition(position);
        getLayoutManager().startSmoothScroll(scroller);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        int velocity = horizontal() ? velocityX : velocityY;
        int size = pageSize();
        if (velocity == 0 || size <= 0 || itemCount() == 0) {
            return super.fling(velocityX, velocityY);
        }
        int start = firstShownPosition();
        int pages = Math.max(1, Math.round(Math.abs(velocity) * flingFactor / size));
        int target = velocity > 0 ? start + pages : start + 1 - pages;
        smoothScrollToPosition(target);
        return true;
    }

    /** Position of the item at the start edge (or just before it). */
    private int firstShownPosition() {
        View first = null;
        int best = Integer.MIN_VALUE;
        int edge = horizontal() ? getPaddingLeft() : getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int start = horizontal() ? child.getLeft() : child.getTop();
            if (start <= edge && start > best) {
                best = start;
                first = child;
            }
        }
        if (first == null) {
            return currentPosition;
        }
        int position = getChildAdapterPosition(first);
        return position == NO_POSITION ? currentPosition : position;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || getChildCount() == 0) {
            return;
        }
        int size = pageSize();
        if (size <= 0) {
            return;
        }
        int first = firstShownPosition();
        View firstView = getLayoutManager() == null ? null : getLayoutManager().findViewByPosition(first);
        if (firstView == null) {
            return;
        }
        int edge = horizontal() ? getPaddingLeft() : getPaddingTop();
        int start = horizontal() ? firstView.getLeft() : firstView.getTop();
        if (start == edge) {
            setCurrent(first);
            return;
        }
        // Between two pages after a drag: turn the page only past the trigger offset.
        float fraction = (edge - start) / (float) size;
        int target;
        if (first >= currentPosition) {
            target = fraction > triggerOffset ? first + 1 : first;
        } else {
            target = (1f - fraction) > triggerOffset ? first : first + 1;
        }
        smoothScrollToPosition(target);
    }

    /** Told (old position, new position) when the page shown changes. */
    public interface a_2 {
        void a(int oldPosition, int newPosition);
    }

    /** Told (old position, new position) when the page shown changes. */
    public interface OnPageChangedListener {
        void OnPageChanged(int oldPosition, int newPosition);
    }
}
