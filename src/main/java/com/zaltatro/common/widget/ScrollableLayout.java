/*
 * Adapts NewScrollableLayout's scroll callbacks to a simpler two-value listener, and lets callers
 * observe every touch event before normal dispatch. setSlide forwards its flag to the base class's
 * setDispatchEventEnable.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 滚动布局
 */
public class ScrollableLayout extends NewScrollableLayout {
    public ScrollableLayout(Context context) {
        super(context);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 当 ScrollableLayout 滚动时回调
     */
    public static interface OnScrollListener {
        public void onScrolled(int currentY, int maxY);
    }

    public void setOnScrollListener(final OnScrollListener listener) {
        // The wrapper captures the caller's listener, drops lastScroll and ignores fling
        // notifications, and a null listener makes it a no-op.
        super.setOnScrollListener(new ScrollListener() {
            @Override
            public void onScrollChanged(int curY, int maxY, int lastScroll) {
                if (listener != null) {
                    listener.onScrolled(curY, maxY);
                }
            }

            @Override
            public void onScrollFling(MotionEvent e, int curY, int maxY, int lastScroll) {

            }
        });
    }

    public static interface OnTouchEventListener {
        public void onTouchEvent(MotionEvent ev);
    }

    private OnTouchEventListener mTouchListener;

    public void setOnTouchEvent(OnTouchEventListener listener) {
        mTouchListener = listener;
    }

    public void setSlide(boolean isSlide) {
        setDispatchEventEnable(isSlide);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The observer sees each event before children do and cannot stop or consume it.
        if (mTouchListener != null) {
            mTouchListener.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
