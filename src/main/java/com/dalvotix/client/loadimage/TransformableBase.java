package com.dalvotix.client.loadimage;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Touch handler of a zoomable image: a one-finger drag is reported to the TransformCallback as
 * onPan deltas, except while isInProgress says another gesture (PinchZoomView's pinch) is running.
 */
public class TransformableBase implements TransformGestureHandler {
    protected TransformCallback transformListener;
    private float lastX;
    private float lastY;

    public TransformableBase(Context context) {
    }

    @Override
    public void setTransformListener(TransformCallback listener) {
        transformListener = listener;
    }

    @Override
    public boolean isInProgress() {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();
                if (!isInProgress()) {
                    transformListener.onPan(x - lastX, y - lastY);
                }
                lastX = x;
                lastY = y;
                break;
        }
        return true;
    }
}
