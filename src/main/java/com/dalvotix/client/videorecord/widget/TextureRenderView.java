/*
 * Keeps the video size and the scale mode in an AspectRatioMeasurer and takes its measured size as
 * the view's own. Each setter calls requestLayout so that onMeasure asks the measurer again.
 */
package com.dalvotix.client.videorecord.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * The TextureView a video plays on, measured by AspectRatioMeasurer from the video size and the
 * chosen aspect-ratio mode.
 */
public class TextureRenderView extends TextureView {

    private final AspectRatioMeasurer measurer;

    public TextureRenderView(Context context) {
        this(context, null);
    }

    public TextureRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        measurer = new AspectRatioMeasurer(this);
    }

    public void setVideoSize(int videoWidth, int videoHeight) {
        measurer.setVideoSize(videoWidth, videoHeight);
        requestLayout();
    }

    public void setAspectRatio(int aspectRatio) {
        measurer.setScaleMode(aspectRatio);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's specs go to the measurer instead of super.onMeasure. setMeasuredDimension
        // must then be called with its result.
        measurer.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measurer.getMeasuredWidth(), measurer.getMeasuredHeight());
    }
}
