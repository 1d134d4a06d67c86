/*
 * A RecyclerView that turns off over-scroll effects and attaches a StickyScrollListener when it is
 * constructed. When a fling starts, it passes the vertical velocity to that listener's
 * setTopOffset and the listener's running total dy to setBottomOffset. The fling then goes ahead
 * as usual. Callers register a scroll callback through setOnScrollStatusListener, which forwards
 * it to the same listener.
 */
package com.dalvotix.client.widget.StickyNavLayout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.framework.component.debug.KGLog;

public class RecycleViewForStickNav extends RecyclerView {

    /**
     * Both constructors create this in initListeners, so it is non-null once construction
     * finishes.
     */
    StickyScrollListener stickyScrollController;
    private final String tag = "ForStickNav";


    public RecycleViewForStickNav(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initListeners();
    }

    public RecycleViewForStickNav(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners();
    }

    private void initListeners() {
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        stickyScrollController = new StickyScrollListener();
        addOnScrollListener(stickyScrollController);
        // Returning false lets RecyclerView run its own fling after the values have been handed
        // over.
        setOnFlingListener(new OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                stickyScrollController.setTopOffset(velocityY);
                stickyScrollController.setBottomOffset(stickyScrollController.getTotalDy());
                return false;
            }
        });
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        KGLog.d("noesc", "dispatchNestedFling:" + velocityY);
        return super.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        KGLog.d("noesc", "dispatchNestedPreFling:" + velocityY);
        return super.dispatchNestedPreFling(velocityX, velocityY);
    }


    public void setOnScrollStatusListener(StickyScrollListener.ScrollCallback callback) {
        if (stickyScrollController != null)
            stickyScrollController.setScrollListener(callback);
    }

}
