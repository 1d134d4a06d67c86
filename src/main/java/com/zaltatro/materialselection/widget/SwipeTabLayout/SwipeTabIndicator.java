/*
 * Provides a plain View whose measured width is always the value given to setFitWidth, regardless
 * of the width its parent offers.
 */
package com.zaltatro.materialselection.widget.SwipeTabLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SwipeTabIndicator extends View {

    private int fitWidth;

    public SwipeTabIndicator(Context context) {
        super(context);
    }

    public SwipeTabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeTabIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFitWidth(int fitWidth) {
        this.fitWidth = fitWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Replaces the parent's width constraint with an exact width of fitWidth, which is 0 until
        // set; height still follows the parent's spec.
        int widthMeasureSpece = MeasureSpec.makeMeasureSpec(fitWidth, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpece, heightMeasureSpec);
    }
}
