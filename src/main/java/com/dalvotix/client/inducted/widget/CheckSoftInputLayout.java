/*
 * A RelativeLayout that passes each size change on to one optional listener, after the superclass
 * has handled it. The listener gets the new and old width and height. It can compare them to spot
 * a change in height, for example h 1100 against oldh 1800.
 */
package com.dalvotix.client.inducted.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * @desc 检测软件盘照的监听
 */
public class CheckSoftInputLayout extends RelativeLayout {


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
     * Holds only one listener at a time. Calling setOnResizeListener again replaces it, and
     * passing null stops the callbacks.
     */
    private OnResizeListener resizeListener;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The superclass runs first, so the listener sees the layout after its own size handling
        // is done.
        super.onSizeChanged(w, h, oldw, oldh);
        if (resizeListener!=null) {
            resizeListener.onResize(w,h,oldw,oldh);
        }
    }

    public void setOnResizeListener(OnResizeListener listener){
        this.resizeListener = listener;
    }


    /**
     * 监听内部控件 大小变化的
     */
    public interface OnResizeListener{
        void onResize(int w,int h,int oldw,int oldh);
    }

}
