package com.dalvotix.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * The ViewFlipper that switches a list between its loading, error, empty and content children.
 * Its owners stop it by hand when they go away, so detaching is public.
 */
public class ViewFlipperImpl extends ViewFlipper {

    public ViewFlipperImpl(Context context) {
        super(context);
    }

    public ViewFlipperImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
