/*
 * Turns RecyclerView scroll events into snap notifications. Scroll deltas and state changes are
 * forwarded, and when scrolling stops, the position of the SnapHelper's current snap view is
 * reported once per change.
 */
package com.dalvotix.client.widget;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.View;

public class SnapScrollListener extends RecyclerView.OnScrollListener {

    private SnapHelper snapHelper;
    private SnapListener listener;
    /**
     * Holds the last reported snap position. Starting at -1 ensures the first idle state reports,
     * even at position 0.
     */
    private int snappedPosition = -1;

    public SnapScrollListener(SnapHelper snapHelper, SnapListener listener) {
        super();
        this.snapHelper = snapHelper;
        this.listener = listener;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (listener != null){
            listener.onScrolled2(recyclerView, dx, dy);
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        View snapView = snapHelper.findSnapView(lm);
        // Falls back to 0 when the SnapHelper finds no snap view.
        int position = 0;
        if (snapView != null){
            position = lm.getPosition(snapView);
        }
        if (listener != null) {
            listener.onStateChanged(recyclerView, newState);
            // Reports only on IDLE and only for a new position. For example, settling on 3 calls
            // onSnapped(3), and settling on 3 again later calls nothing.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && snappedPosition != position) {
                snappedPosition = position;
                listener.onSnapped(position);
            }
        }
    }

    public interface SnapListener {
        void onScrolled2(RecyclerView recyclerView, int dx, int dy);

        void onStateChanged(RecyclerView recyclerView, int newState);

        void onSnapped(int position);
    }

}
