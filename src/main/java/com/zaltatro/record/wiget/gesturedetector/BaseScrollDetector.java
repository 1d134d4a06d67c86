package com.zaltatro.record.wiget.gesturedetector;

import android.content.Context;
import android.view.GestureDetector;

/**
 * The platform gesture detector, with the long-press switch under the name TouchDetector uses.
 */
public class BaseScrollDetector extends GestureDetector {

    public interface GestureListener extends GestureDetector.OnGestureListener {
    }

    public static class ScrollListener extends GestureDetector.SimpleOnGestureListener implements GestureListener {
    }

    public BaseScrollDetector(Context context, GestureListener listener) {
        super(context, listener);
    }

    public void setLongPressEnabled(boolean enabled) {
        setIsLongpressEnabled(enabled);
    }
}
