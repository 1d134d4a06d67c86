/*
 * A LinearLayoutManager that reports no support for predictive item animations, so the
 * RecyclerView using it does not run the pre-layout pass those animations need.
 */
package com.dalvotix.client.live.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;

public class MyLinearLayouManager extends LinearLayoutManager{

    public MyLinearLayouManager(Context context) {
        super(context);
    }

    public MyLinearLayouManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
