/*
 * ViewPager that disables the nearest enclosing VpSwipeRefreshLayout while a touch gesture is in
 * progress, and re-enables it on release or cancel, so a refresh pull cannot start during paging.
 * Down is handled in onInterceptTouchEvent, which every gesture passes through. Up and cancel are
 * also handled in onTouchEvent, because once the pager takes over the gesture its later events
 * bypass interception.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

public class SwipeRefreshViewPager extends ViewPager {

    public SwipeRefreshViewPager(Context context) {
        super(context);
    }

    public SwipeRefreshViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean isIntercept = super.onInterceptTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 禁用父View的下拉刷新
                setParentRefreshEnabled(false);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 启用父View的下拉刷新
                setParentRefreshEnabled(true);
                break;
        }
        return isIntercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 启用父View的下拉刷新
                setParentRefreshEnabled(true);
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Walks up the ancestors and stops at the first match; with no such ancestor, nothing changes.
     */
    private void setParentRefreshEnabled(boolean enabled) {
        ViewParent parent = getParent();
        while (parent != null) {
            if (parent instanceof VpSwipeRefreshLayout) {
                ((VpSwipeRefreshLayout) parent).setEnabled(enabled);
                break;
            }
            parent = parent.getParent();
        }
    }
}
