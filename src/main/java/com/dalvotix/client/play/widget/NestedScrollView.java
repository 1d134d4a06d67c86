/*
 * Scroll container that takes nested scrolling for itself: vertical drags and flings from a nested
 * child move this view first.
 */
package com.dalvotix.client.play.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NestedScrollView extends android.support.v4.widget.NestedScrollView {
    public NestedScrollView(Context context) {
        super(context);
        init();
    }

    public NestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {}

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        fling((int) velocityY);

        // Returning false lets the child fling too, after this view has started its own fling.
        return false;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // All vertical distance is reported consumed, so the child gets none of the drag, even
        // when this view is already at its edge.
        scrollBy(0, dy);
        consumed[1] = dy;
    }

    @Override
    public void fling(int velocityY) {
        super.fling(velocityY);
    }
}
