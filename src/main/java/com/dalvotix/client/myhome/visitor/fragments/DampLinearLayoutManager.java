/*
 * Slows vertical list scrolling by scaling each scroll step by a settable ratio, 1 by default.
 */
package com.dalvotix.client.myhome.visitor.fragments;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DampLinearLayoutManager extends LinearLayoutManager {

    private double dampRatio = 1f;

    public DampLinearLayoutManager(Context context) {
        super(context);
    }

    public DampLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // 对dy进行阻尼运算

        int damleRes = super.scrollVerticallyBy((int) (dy * dampRatio), recycler, state);
        // If the layout consumed the whole scaled step, the full dy is reported, so the view sees
        // no leftover. For example, with dy 10 and ratio 0.8, the layout scrolls 8; a return of 8
        // becomes 10, while 3 at an edge stays 3.
        return damleRes == (int) (dy * dampRatio) ? dy : damleRes;
    }

    public void setDampRatio(double dampRatio) {
        this.dampRatio = dampRatio;
    }
}
