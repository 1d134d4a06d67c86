/*
 * A RelativeLayout that lays out its children with fixed right and bottom values taken from
 * ScreenMetrics.screenSize instead of the bounds its parent assigns.
 */
package com.dalvotix.client.videorecord.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.dalvotix.client.live_audio.widget.present.util.ScreenMetrics;

/** 以固定尺寸布局子 View 的容器
 */
public class FillupRelativeLayout extends RelativeLayout {
    public FillupRelativeLayout(Context context) {
        super(context);
        initFillSize();
    }

    public FillupRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFillSize();
    }

    public FillupRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFillSize();
    }

    /**
     * Both values come from the same screen size, so the layout area is square.
     */
    private void initFillSize()
    {
        fillWidth = ScreenMetrics.screenSize;
        fillHeight = ScreenMetrics.screenSize;
    }
    int fillWidth;
    int fillHeight;

    public FillupRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr );

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Replaces the right and bottom values passed in by the parent with the fixed fill values,
        // keeping the parent's left and top.
        super.onLayout(changed, l,t,fillWidth,fillHeight);
    }
}
