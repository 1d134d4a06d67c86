/*
 * Watches a list's touches with a gesture detector in the same way as RecyclerItemTouchListener.
 * It differs in that the row found under a tap or long press must be a TempletBaseVH2 before the
 * subclass hears of it. The touch stream is never claimed, so the list still scrolls and its rows
 * keep their own click handling.
 */
package com.dalvotix.client.find.release.helper;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;

/**
 * Typed twin of RecyclerItemTouchListener for lists of TempletBaseVH2 rows: a tap calls
 * onItemClick and a long press onItemLongClick with the touched row. owner is the section holder
 * that hosts the list. Touches outside a row, or on rows of another holder type, are ignored.
 */
public abstract class RecyclerItemTouchListener2<T> implements RecyclerView.OnItemTouchListener {
    private final RecyclerView recyclerView;
    private final TempletBaseVH2<T> owner;
    private final GestureDetectorCompat gestureDetector;

    public RecyclerItemTouchListener2(RecyclerView recyclerView, TempletBaseVH2<T> owner) {
        this.recyclerView = recyclerView;
        this.owner = owner;
        // One detector for the listener's whole life keeps the DOWN-to-UP state that separates a
        // tap from a long press.
        this.gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                TempletBaseVH2<T> vh = findHolder(e);
                if (vh != null) {
                    onItemClick(vh);
                }
                // Only the detector sees this true; its result is dropped in
                // onInterceptTouchEvent, so nothing is consumed.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                TempletBaseVH2<T> vh = findHolder(e);
                if (vh != null) {
                    onItemLongClick(vh);
                }
            }
        });
    }

    /**
     * The cast is unchecked: instanceof can test only the raw TempletBaseVH2 class, so a row bound
     * to another item type still passes as TempletBaseVH2<T>.
     */
    @SuppressWarnings("unchecked")
    private TempletBaseVH2<T> findHolder(MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child == null) {
            return null;
        }
        RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(child);
        // A holder of any other class gives null, and both callbacks then skip the touch.
        return vh instanceof TempletBaseVH2 ? (TempletBaseVH2<T>) vh : null;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        // With false the RecyclerView keeps handling the gesture itself, and onTouchEvent is
        // normally not reached, so every event has to be fed to the detector here.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public abstract void onItemClick(TempletBaseVH2<T> vh);

    public abstract void onItemLongClick(TempletBaseVH2<T> vh);
}
