/*
 * A ViewPager that stops its parent from intercepting a gesture while the pager can still turn
 * pages in the drag direction. It gives the gesture back once the drag goes past the paging slop
 * toward a side where paging isn't possible. Dragging toward the previous page is blocked at item
 * 0, while the other direction is always allowed. An IllegalArgumentException from the base
 * dispatch is printed and swallowed, and the event is then reported as not handled.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 适用于预览试图的viewpager
 */
public class PreviewViewPager extends android.support.v4.view.ViewPager {
    private final String className = PreviewViewPager.class.getSimpleName();
    private float downX;
    private int touchSlop;
    private PageScrollChecker scrollChecker;

    public interface PageScrollChecker {
        boolean canScrollLeft();

        boolean canScrollRight();
    }

    public PreviewViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * 初始化数据
     */
    private void initView() {
        // Uses the paging slop, scaled for the device, rather than the general touch slop.
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(getContext()));
        scrollChecker = new PageScrollChecker() {
            @Override
            public boolean canScrollLeft() {
                // A previous page exists only after item 0.
                return getCurrentItem() > 0;
            }

            @Override
            public boolean canScrollRight() {
                return true;
            }
        };
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float curX = ev.getX();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                // Claims the gesture at the down event; the MOVE case releases it only for blocked
                // directions.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float offsetX = curX - downX;
                if (scrollChecker != null) {

                    // A positive offset means the finger moves right, toward the previous page.
                    // With slop 16, a 20-pixel drag at item 0 lets the parent take over.
                    if (offsetX > touchSlop && !scrollChecker.canScrollLeft()) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    } else if (offsetX < -touchSlop && !scrollChecker.canScrollRight()) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Each gesture ends by handing interception back to the parent.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        try {
            return super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return false;
    }

}
