/*
 * Turns a focusable layout into a marker whose touch, focus, D-pad and draw events are forwarded
 * to one listener, which does the actual moving. Touch reports the raw screen x and keeps the
 * parent from intercepting from down until up or cancel. Key-downs count repeats to size the
 * left/right step, and any key-up resets that count. Each callback is skipped while no listener is
 * set.
 */
package com.dalvotix.client.arranger.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * The draggable start marker over the arranger's waveform. Touches, focus, D-pad keys and
 * drawing are reported to the MarkerListener (the screen moves the marker itself).
 */
public class MarkerView extends RelativeLayout {

    public interface MarkerListener {
        void markerTouchStart(MarkerView marker, float x);

        void markerTouchMove(MarkerView marker, float x);

        void markerTouchEnd(MarkerView marker);

        void markerFocus(MarkerView marker);

        void markerLeft(MarkerView marker, int velocity);

        void markerRight(MarkerView marker, int velocity);

        void markerEnter(MarkerView marker);

        void markerKeyUp();

        void markerDraw();
    }

    /** Repeated key-downs while a key is held; the D-pad step grows with it. */
    private int keyCount;
    private MarkerListener listener;

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Focusable so the marker can take D-pad focus and receive the key events handled below.
        setFocusable(true);
    }

    public void setListener(MarkerListener l) {
        listener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null)
                    listener.markerTouchStart(this, event.getRawX());
                // Set on each down and move so an enclosing parent cannot take over the drag;
                // released again at up or cancel.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (listener != null)
                    listener.markerTouchMove(this, event.getRawX());
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null)
                    listener.markerTouchEnd(this);
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        // Consumes every action, even with no listener, so the later events of the gesture keep
        // arriving here.
        return true;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        if (gainFocus && listener != null)
            listener.markerFocus(this);
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (listener != null)
            listener.markerDraw();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        keyCount++;
        // Integer math: keyCount 1 gives sqrt(1) = 1, keyCount 6 gives sqrt(4) = 2, keyCount 16
        // gives sqrt(9) = 3, so the step grows slowly while a key is held; any key-down counts,
        // not only the D-pad.
        int step = (int) Math.sqrt((keyCount / 2) + 1);
        if (listener != null) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    listener.markerLeft(this, step);
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    listener.markerRight(this, step);
                    return true;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    listener.markerEnter(this);
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Any key-up clears the count, so the next press starts again at step 1.
        keyCount = 0;
        if (listener != null)
            listener.markerKeyUp();
        return super.onKeyUp(keyCode, event);
    }
}
