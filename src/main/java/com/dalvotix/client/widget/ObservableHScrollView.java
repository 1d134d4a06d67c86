/*
 * Horizontal scroll view that reports left and right swipes to a listener by comparing the raw
 * screen x at finger down and finger up, while scrolling proceeds as usual.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * 可以监听水平滚动方向的scrollview，并且添加了通过手势判断滚动方向的监听
 */
public class ObservableHScrollView extends HorizontalScrollView {
    /**
     * Raw screen x of the last ACTION_DOWN, read again on ACTION_UP.
     */
    private int touchDownX;

    public ObservableHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableHScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private OnScrollListener listener = null;

    public void setOnScrollListeners(OnScrollListener listener) {
        this.listener = listener;
    }

    public interface OnScrollListener {
        void onSwipeRight();

        void onSwipeLeft();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (listener != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = (int) ev.getRawX();
                    break;
                case MotionEvent.ACTION_UP:
                    // Movement of more than 10 px either way counts: down at 200 and up at 170
                    // gives -30, a left swipe; a net move within ±10 fires nothing.
                    if ((ev.getRawX() - touchDownX) < -10)
                    {
                        listener.onSwipeLeft();
                    } else if ((ev.getRawX() - touchDownX) > 10)
                    {
                        listener.onSwipeRight();
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }
}
