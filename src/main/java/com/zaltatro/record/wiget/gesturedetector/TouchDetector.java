/*
 * Lets callers feed events to either detector type and switch long-press detection the same way.
 */
package com.zaltatro.record.wiget.gesturedetector;

import android.view.MotionEvent;

/**
 * Description: 继承安卓中的检测类，有共同的方法
 */
public interface TouchDetector {
    boolean onTouchEvent(MotionEvent motionEvent);

    void setLongPressEnabled(boolean enabled);
}
