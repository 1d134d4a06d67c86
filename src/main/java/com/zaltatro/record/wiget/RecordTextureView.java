/*
 * GLTextureView subclass whose every constructor schedules resizeView to run after construction;
 * the lifecycle and measure overrides only delegate to their superclass.
 */
package com.zaltatro.record.wiget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.shortvideo.media.api.record.GLTextureView;

public class RecordTextureView extends GLTextureView {

    public RecordTextureView(Context context) {
        super(context);
        postResize();
    }

    public RecordTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        postResize();
    }

    public RecordTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        postResize();
    }

    public void postResize() {
        // post queues resizeView on the view's message queue instead of calling it here, so it
        // runs after construction has finished.
        post(new Runnable() {
            @Override
            public void run() {
                resizeView();
            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
