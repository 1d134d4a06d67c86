/*
 * A FrameLayout that passes every size change to one optional listener, after the framework has
 * recorded the new size. A host can compare the old and new dimensions in the callback, for
 * example to notice that the height shrank.
 */
package com.dalvotix.client.widget.StickyNavLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CheckSoftInputLayout extends FrameLayout {

    public CheckSoftInputLayout(Context context) {
        super(context);
    }

    public CheckSoftInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckSoftInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CheckSoftInputLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * When the view is first added its old values are 0, so the listener sees a change from 0 by 0
     * to the first real size.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(resizeListener != null){
            resizeListener.onResize(w,h,oldw,oldh);
        }
    }

    private OnResizeListener resizeListener;

    public interface OnResizeListener{
        public void onResize(int w, int h, int oldw, int oldh);
    }

    /**
     * Only one listener is kept; setting another replaces it, and passing null stops the
     * callbacks.
     */
    public void setOnResizeListener(OnResizeListener resizeListener){
        this.resizeListener = resizeListener;
    }
}
