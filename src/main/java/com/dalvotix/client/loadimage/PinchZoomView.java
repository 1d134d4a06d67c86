/*
 * Turns two-finger pinches into scale callbacks: each touch event goes first to a
 * ScaleGestureDetector, whose listener forwards every usable scale factor and its focus point to
 * transformListener, and then to the base class's handling.
 */
package com.dalvotix.client.loadimage;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

@TargetApi(8)
public class PinchZoomView
        extends TransformableBase
{
    protected final ScaleGestureDetector scaleDetector;



    public PinchZoomView(final Context context) {
        super(context);
        ScaleGestureDetector.OnScaleGestureListener listener = new ScaleGestureDetector.OnScaleGestureListener() {

            @Override
            public boolean onScale(final ScaleGestureDetector detector) {
                float scale = detector.getScaleFactor();
                // Returning false for a NaN or infinite factor makes the detector keep the
                // previous span, so the next factor is measured from the last accepted event.
                if (!Float.isNaN(scale) && !Float.isInfinite(scale)) {
                    transformListener.onScale(scale, detector.getFocusX(), detector.getFocusY());
                    return true;
                }
                return false;

            }

            @Override
            public boolean onScaleBegin(final ScaleGestureDetector detector) {
                // Returning true lets the detector go on to report onScale for this gesture.
                return true;
            }

            @Override
            public void onScaleEnd(final ScaleGestureDetector detector) {
            }
        };

        scaleDetector = new ScaleGestureDetector(context, listener);
    }


    @Override
    public boolean isInProgress() {
        return scaleDetector.isInProgress();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {

    	// The detector sees the event before the base class handles it.
    	this.scaleDetector.onTouchEvent(event);
    	return super.onTouchEvent(event);
    }

}
