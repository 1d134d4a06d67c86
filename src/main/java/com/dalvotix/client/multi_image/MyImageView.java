/*
 * An ImageView that reports its measured width and height to an optional listener after every
 * measure pass. The grid adapters use it to learn the thumbnail size they decode at.
 */
package com.dalvotix.client.multi_image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MyImageView extends ImageView {

    public interface OnMeasureListener {
        public void onMeasured(int w, int h);
    }

    private OnMeasureListener measureListener;

    public void setOnMeasureListener(OnMeasureListener listener) {
        measureListener = listener;
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Without a listener, measuring behaves exactly as in ImageView.
        if (measureListener != null) {
            measureListener.onMeasured(getMeasuredWidth(), getMeasuredHeight());
        }
    }

}
