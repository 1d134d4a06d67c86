/*
 * Consumes touch events, reports gestures to a TransformCallback and tells whether one is active.
 */
package com.dalvotix.client.loadimage;

import android.view.MotionEvent;

public interface TransformGestureHandler
{

    boolean onTouchEvent(MotionEvent event);


    void setTransformListener(TransformCallback listener);

    boolean isInProgress();
}
