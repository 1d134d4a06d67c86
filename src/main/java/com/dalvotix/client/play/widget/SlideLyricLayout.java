/*
 * Relative layout that can hand every touch event to another view group instead of its own
 * children.
 */
package com.dalvotix.client.play.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class SlideLyricLayout extends RelativeLayout {
    private ViewGroup touchView;

    public void setTouchView(ViewGroup touchView) {
        // Passing null restores normal dispatch.
        this.touchView = touchView;
    }

    public SlideLyricLayout(Context context) {
        super(context);
        init();
    }

    public SlideLyricLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SlideLyricLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {}

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The event is passed with this layout's coordinates unchanged, and this layout's own
        // dispatch and interception are skipped.
        if(touchView!=null)return touchView.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
