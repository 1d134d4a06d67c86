/*
 * A ScrollView with no scrollbars and no overscroll glow. When no scroll listener is set, it takes
 * over a touch gesture once the finger has moved vertically more than the system touch slop from
 * where it went down, so child views lose vertical drags to the scroll. When a ScrollListener is
 * set, interception is left to ScrollView, and each scroll change is passed to that listener.
 */
package com.dalvotix.client.community.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class NestedScrollView extends ScrollView {

    /**
     * The distance in pixels the platform treats as a drag, already scaled for screen density.
     */
    private int touchSlop;

    private int downX;

    /**
     * The raw screen Y of the last ACTION_DOWN seen while no listener is set; it is the origin for
     * the vertical distance check.
     */
    private int downY;

    private ScrollListener scrollListener = null;

    public NestedScrollView(Context context) {
        super(context);
        this.initView();
    }

    public NestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView();
    }

    public NestedScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initView();
    }


    private void initView() {
        this.touchSlop = ViewConfiguration.get(this.getContext()).getScaledTouchSlop();
        this.setScrollBarSize(0);
        this.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);//去掉滑动超边框的阴影蓝色
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With a listener set, the custom logic is skipped entirely, including recording the down
        // position.
        if (this.scrollListener != null) {
            return super.onInterceptTouchEvent(ev);
        }

        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                this.downX = (int) ev.getRawX();
                this.downY = (int) ev.getRawY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Only vertical distance counts. Example: with touchSlop 24 px and a down at y
                // 500, a move to y 530 gives 30 > 24, so the gesture is intercepted. Horizontal
                // movement never triggers it.
                final int deltaY = (int) Math.abs((int) ev.getRawY() - this.downY);
                if (deltaY > this.touchSlop) {
                    return true;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setScrollViewListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (this.scrollListener != null) {
            this.scrollListener.onScrolled(this, x, y, oldX, oldY);
        }
    }

    public static interface ScrollListener {
        public void onScrolled(NestedScrollView scrollView, int x, int y, int oldX, int oldY);
    }
}
