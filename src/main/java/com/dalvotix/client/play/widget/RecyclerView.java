/*
 * RecyclerView that ignores programmatic scrolling, refuses to start nested scrolls and can drop
 * all touch input while clicks are disabled.
 */
package com.dalvotix.client.play.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class RecyclerView extends android.support.v7.widget.RecyclerView {
    private boolean clickEnabled=true;
    public RecyclerView(Context context) {
        super(context);
        init();
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

    }

    /**
     * These overrides are empty, so scrollTo, scrollBy and scrollToPosition called on this view do
     * nothing.
     */
    @Override public void scrollTo(int x, int y) {}

    @Override public void scrollBy(int dx, int dy) {}

    @Override public void scrollToPosition(int position) {}

    @Override public boolean startNestedScroll(int axes) {return false;}

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false without calling super means neither this view nor its items receive the
        // event.
        if(!clickEnabled)return false;
        return super.dispatchTouchEvent(ev);
    }

    public void setClickEnabled(boolean b) {
        clickEnabled=b;
    }
}
