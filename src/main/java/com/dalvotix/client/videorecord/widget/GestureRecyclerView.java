/*
 * A ListView that ignores all touch input. It treats itself as having window focus whenever its
 * adapter has items, and it swallows IndexOutOfBoundsException thrown while drawing its children.
 * Such errors are logged only in debug builds.
 */
package com.dalvotix.client.videorecord.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zaltatro.framework.component.debug.KGLog;

/**
 * 绘制滚动弹幕
 */
public class GestureRecyclerView extends ListView {

    public GestureRecyclerView(Context context) {
        super(context);
        initView();
    }

    public GestureRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GestureRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        setHeaderDividersEnabled(true);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        ListAdapter la = getAdapter();
        if (la != null && la.getCount() > 0) {
            // While the adapter has rows, the list is told it has window focus even when it does
            // not; an empty or missing adapter passes the real value through.
            super.onWindowFocusChanged(true);
        } else {
            super.onWindowFocusChanged(hasWindowFocus);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            // An IndexOutOfBoundsException during drawing skips the rest of that frame's child
            // drawing instead of crashing.
            super.dispatchDraw(canvas);
        } catch (IndexOutOfBoundsException e) {
            if (KGLog.isDebug()) {
                KGLog.e("ListViewScrollDanmu", "Ignore list view error ->" + e.toString());
            }
        }
    }

    /**
     * Returning true without calling super consumes every touch event without acting on it.
     * Neither children nor the list's own scrolling ever see them, and the standard dispatch path
     * never reaches the two methods below.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return true;
    }
}
