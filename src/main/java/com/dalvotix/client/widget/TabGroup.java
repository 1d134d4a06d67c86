package com.dalvotix.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

public class TabGroup extends RadioGroup {

    public TabGroup(Context context) {
        super(context);
    }

    public TabGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
    }


}
