/*
 * A RelativeLayout that takes every touch gesture for itself and uses the direction of a drag to
 * decide whether its parent may intercept. onInterceptTouchEvent claims each event, so the
 * framework routes it to this layout's onTouchEvent. When the event is left unhandled,
 * dispatchTouchEvent passes the same event to every child and still reports it consumed.
 * onTouchEvent keeps the down point in fields and compares later moves against it.
 */
package com.dalvotix.client.interaction.adapter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

public class DynamicSongRelativeLayout extends RelativeLayout {

    /**
     * System touch slop in pixels, scaled for the display; a move counts as a drag on an axis only
     * when it goes past this distance on that axis.
     */
    private int touchSlop;

    public DynamicSongRelativeLayout(Context context) {
        super(context);
        initTouchSlop();
    }

    public DynamicSongRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop();
    }

    public DynamicSongRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTouchSlop();
    }

    private void initTouchSlop() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true for every event, ACTION_DOWN included, means children never get events
        // through normal dispatch; they get them only from the loop in dispatchTouchEvent.
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean b = super.dispatchTouchEvent(ev);
        // b reflects onTouchEvent or a touch listener. When it is false, each child gets the
        // unmodified event, still in this layout's coordinates, and true is returned so the rest
        // of the gesture keeps coming here.
        if (!b) {
            if (getChildCount() > 0) {
                for (int i = 0; i < getChildCount(); i++) {
                    View view = getChildAt(i);
                    view.dispatchTouchEvent(ev);
                }
            }
            return true;
        } else {
            return b;
        }
    }


    private float moveX, moveY;
    private float downX, downY;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean onTouchEvent = super.onTouchEvent(event);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: //第一个手指按下事件
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN: //当有第2个手指按下时 请求其父元素不要拦截
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Blocks the parent on every move, and only the vertical check below lifts the
                // block. With a slop of 8, a drag of 20 across and 5 down keeps the parent
                // blocked, while 3 across and 15 down lets it intercept.
                getParent().requestDisallowInterceptTouchEvent(true);
                moveX = event.getX();
                moveY = event.getY();
                int disX = (int) (moveX - downX);
                int disY = (int) (moveY - downY);
                //如果X方向上的移动距离大于Y方向上的距离 则请求其父元素不要拦截
                if (Math.abs(disX) > touchSlop && Math.abs(disX) > Math.abs(disY)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                //否则 请求其父元素拦截
                if (Math.abs(disY) > touchSlop && Math.abs(disY) > Math.abs(disX)) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return onTouchEvent;
    }
}
