/*
 * Feeds the touches a RecyclerView shows its item-touch listeners into one gesture detector. The
 * detector's tap and long-press callbacks find the child view under the touch point and pass its
 * holder to the subclass. The listener never claims the touch stream, so scrolling and the rows'
 * own click handlers keep working alongside it.
 */
package com.dalvotix.client.find.release.helper;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns taps and long presses on a RecyclerView's items into onItemClick and onItemLongPress with
 * the touched item's ViewHolder. Touches outside any item are ignored, and no event is consumed.
 */
public abstract class RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener {
    private final RecyclerView recyclerView;
    private final GestureDetectorCompat gestureDetector;

    public RecyclerItemTouchListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // The detector is built once and keeps its motion state from DOWN to UP, so it has to see
        // every event of a gesture to tell a tap from a long press.
        this.gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                RecyclerView.ViewHolder vh = findHolder(e);
                if (vh != null) {
                    onItemClick(vh);
                }
                // This return value goes only to the detector, whose result is discarded below, so
                // a tap is still not consumed.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                RecyclerView.ViewHolder vh = findHolder(e);
                if (vh != null) {
                    onItemLongPress(vh);
                }
            }
        });
    }

    private RecyclerView.ViewHolder findHolder(MotionEvent e) {
        // Coordinates are relative to the RecyclerView; touches on padding or in gaps between rows
        // find no child and give null.
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        return child == null ? null : recyclerView.getChildViewHolder(child);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        // Returning false leaves the events to the RecyclerView, which then does not route them to
        // onTouchEvent, so detection relies on this call seeing each event.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public abstract void onItemClick(RecyclerView.ViewHolder vh);

    public abstract void onItemLongPress(RecyclerView.ViewHolder vh);
}
