/*
 * Keeps track of which item of a horizontal RecyclerView sits nearest its centre. Each time
 * scrolling settles, locateCenter picks the child whose centre is closest to the view's centre,
 * smooth-scrolls it exactly there, tells a LocateCenterAdapter about every visible child and
 * reports a changed position to the listener. setAdapter schedules a move to initPos after layout,
 * and moveToPosition either scrolls smoothly to a visible item or jumps to an off-screen one and
 * centres it afterwards.
 */
package com.zaltatro.coolshot.maven.mv.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal list that brings the chosen item to its centre. When scrolling stops, the item nearest
 * the centre becomes the selected one: the adapter is told which item is selected and the listener
 * gets its position.
 */
public class LocateCenterHorizontalView extends RecyclerView {

    public interface OnSelectedPositionChangedListener {
        void onSelectedPositionChanged(int position);
    }

    /**
     * getItemView gives an inflated item, whose width sets the side padding; onViewSelected is told
     * for every shown item whether it is the selected one.
     */
    public interface LocateCenterAdapter {
        View getItemView();

        void onViewSelected(boolean selected, int position, RecyclerView.ViewHolder holder, int itemWidth);
    }

    private OnSelectedPositionChangedListener listener;
    /**
     * Read only when the move posted by setAdapter runs, so it has to be set before then to take
     * effect.
     */
    private int initPos;
    /**
     * Starts at -1, so the first valid position found always counts as a change and is reported.
     */
    private int selectedPos = -1;

    public LocateCenterHorizontalView(Context context) {
        this(context, null);
    }

    public LocateCenterHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Only the idle state triggers it; during a drag or fling the centre item is not
                // tracked.
                if (newState == SCROLL_STATE_IDLE) {
                    locateCenter();
                }
            }
        });
    }

    public void setInitPos(int initPos) {
        this.initPos = initPos;
    }

    public void setOnSelectedPositionChangedListener(OnSelectedPositionChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        // Posted so the move runs after measuring and layout, when the width and the children it
        // relies on exist.
        post(new Runnable() {
            @Override
            public void run() {
                moveToPosition(initPos);
            }
        });
    }

    /**
     * Scrolls so that the item at position sits in the centre.
     */
    public void moveToPosition(int position) {
        LayoutManager manager = getLayoutManager();
        // The offset jump needs a LinearLayoutManager; a missing adapter or an out-of-range
        // position leaves the list where it is.
        if (!(manager instanceof LinearLayoutManager) || getAdapter() == null || position < 0
                || position >= getAdapter().getItemCount()) {
            return;
        }
        View child = manager.findViewByPosition(position);
        if (child != null) {
            // A view 1000 px wide with a child spanning 600 to 800 has a child centre of 700, so
            // it scrolls by 700 - 500 = 200 px.
            int childCentre = (child.getLeft() + child.getRight()) / 2;
            smoothScrollBy(childCentre - getWidth() / 2, 0);
        } else {
            int itemWidth = getItemWidth();
            ((LinearLayoutManager) manager).scrollToPositionWithOffset(position, (getWidth() - itemWidth) / 2);
            // Posted so the children reflect the jump before the nearest one is sought.
            post(new Runnable() {
                @Override
                public void run() {
                    locateCenter();
                }
            });
        }
    }

    /**
     * Prefers the width of the adapter's item view and falls back to the first child; 0 when
     * neither has a width, which makes the offset half the view width.
     */
    private int getItemWidth() {
        if (getAdapter() instanceof LocateCenterAdapter) {
            View itemView = ((LocateCenterAdapter) getAdapter()).getItemView();
            if (itemView != null && itemView.getWidth() > 0) {
                return itemView.getWidth();
            }
        }
        return getChildCount() > 0 ? getChildAt(0).getWidth() : 0;
    }

    private void locateCenter() {
        int centre = getWidth() / 2;
        View nearest = null;
        int nearestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Only a strictly smaller distance wins, so on a tie the child earlier in layout order
            // is kept.
            int distance = Math.abs((child.getLeft() + child.getRight()) / 2 - centre);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = child;
            }
        }
        if (nearest == null) {
            return;
        }
        // This scroll ends in another idle state, which runs locateCenter again and then finds the
        // item centred.
        if (nearestDistance > 0) {
            smoothScrollBy((nearest.getLeft() + nearest.getRight()) / 2 - centre, 0);
        }
        int position = getChildAdapterPosition(nearest);
        if (getAdapter() instanceof LocateCenterAdapter) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                ViewHolder holder = getChildViewHolder(child);
                ((LocateCenterAdapter) getAdapter()).onViewSelected(child == nearest, getChildAdapterPosition(child), holder, child.getWidth());
            }
        }
        // Fires only on change, so the repeat call after the centring scroll does not report the
        // same position twice.
        if (position != NO_POSITION && position != selectedPos) {
            selectedPos = position;
            if (listener != null) {
                listener.onSelectedPositionChanged(position);
            }
        }
    }
}
