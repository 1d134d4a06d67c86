/*
 * Adapts Android's ScaleGestureDetector to TouchDetector so that pinch events reach a scale
 * listener. The listener must be set before the detector is first requested.
 */
package com.zaltatro.record.wiget.gesturedetector;

import android.content.Context;
import android.view.ScaleGestureDetector;

public class ScaleGestureMonitor extends TouchGestureDetector {

    private ScaleGestureDetector.OnScaleGestureListener scaleListener;
    private ScaleDetectorImpl scaleDetector;

    public ScaleGestureMonitor(Context context) {
        super(context);
    }

    public void setScaleListener(ScaleGestureDetector.OnScaleGestureListener scaleListener) {
        this.scaleListener = scaleListener;
    }

    @Override
    public TouchDetector getGestureDetector() {
        // The detector is built once, on first request. A listener set afterwards is ignored, and
        // null is returned while no listener is set.
        if(scaleDetector == null && scaleListener != null){
            scaleDetector = new ScaleDetectorImpl(this.context, scaleListener);
        }
        return scaleDetector;
    }

    class ScaleDetectorImpl extends ScaleGestureDetector implements TouchDetector {
        public ScaleDetectorImpl(Context context, OnScaleGestureListener listener) {
            super(context, listener);
        }
        /**
         * Scale detection has no long-press, so this request does nothing.
         */
        @Override
        public void setLongPressEnabled(boolean enabled) {
        }
    }
}
