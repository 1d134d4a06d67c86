/*
 * A TextureView that measures itself at a 9:16 portrait ratio large enough to cover the space on
 * offer. It keeps the chosen size for callers to read back.
 */
package com.dalvotix.client.videorecord.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

/**
 * 播放的view
 *
 */

public class GSYTextureView extends  TextureView {
    private int    measuredWidth;
    private int    measuredHeight;
    public GSYTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = View.MeasureSpec.getSize(widthMeasureSpec);
        int h = View.MeasureSpec.getSize(heightMeasureSpec);
        // Tries full height first, and if the width that gives is too narrow, uses full width
        // instead. Example: 1080x1920 on offer gives width 1080, which is not below 1080, so the
        // size stays 1080x1920. With 1200x1920 on offer, width 1080 is below 1200, so the size
        // becomes 1200x2133, taller than the space given.
        measuredWidth = (int) (h / (16f/9f));
        measuredHeight = h;
        if(measuredWidth<w){
            measuredWidth = w;
            measuredHeight = (int) (w * (16f / 9f));
        }
        setMeasuredDimension(measuredWidth,measuredHeight);
    }
    public int getMeasureHeight() {
        return measuredHeight;
    }
    public int getMeasureWidth() {
        return measuredWidth;
    }
}
