/*
 * An ImageView whose constructors and onMeasure only pass through to ImageView, so it measures and
 * draws exactly as a plain ImageView does.
 */
package com.zaltatro.svedit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RateImageView extends  ImageView {

    public RateImageView(Context context) {
        super(context);
    }

    public RateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Leaves the size ImageView measured unchanged.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }
}
