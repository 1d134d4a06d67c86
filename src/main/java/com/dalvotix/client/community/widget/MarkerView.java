/*
 * A focusable RelativeLayout that forwards touch, focus, draw and D-pad key events to a single
 * MarkerListener, which acts on the marker. Touch callbacks report the raw screen X. During down
 * and move the parent is kept from intercepting, and up releases that lock. Held D-pad left or
 * right presses report a step that grows with the repeat count, and any key-up resets that count.
 */
package com.dalvotix.client.community.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 *
 * 标记
 */
public class MarkerView extends RelativeLayout {

    /**
     * Counts onKeyDown calls since the last onKeyUp; key auto-repeat while a key is held keeps
     * raising it.
     */
    private int keyCount;
    private MarkerListener listener;

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Focusable so the view receives D-pad key events and can report gaining focus.
        setFocusable(true);
        keyCount = 0;
        listener = null;
    }

    public void setListener(MarkerListener l) {
        listener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only down, up and move reach the listener; other actions fall through the switch but are
        // still consumed by the return below.
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null)
                    listener.onPressed(this, event.getRawX());
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                if (listener != null)
                    listener.onReleased(this, event.getRawX());
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_MOVE:
                if (listener != null)
                    listener.onMoved(this, event.getRawX());
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
        }
        // Returning true consumes every touch event, so this view keeps receiving the rest of the
        // gesture.
        return true;
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Requested on every dispatch, before onTouchEvent runs, so a scrolling parent cannot take
        // the gesture; ACTION_UP in onTouchEvent lifts it again afterwards.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // Only gaining focus is reported; losing focus goes to the superclass alone.
        if(gainFocus){
            if (listener != null)
                listener.onFocused(this);
        }

        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (listener != null)
            listener.onDrawn();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        keyCount++;
        // The step grows with the square root of half the repeat count, so holding a key speeds up
        // slowly. With integer division, keyCount 1 gives sqrt(0+1)=1, keyCount 6 gives
        // sqrt(3+1)=2, and keyCount 16 gives sqrt(8+1)=3.
        int lKeyCount = (int) Math.sqrt((keyCount / 2) + 1);

        // Without a listener, every key goes to the superclass; with one, left, right and center
        // are consumed and return true.
        if (listener != null) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    listener.onKeyLeft(this, lKeyCount);
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    listener.onKeyRight(this, lKeyCount);
                    return true;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    listener.onKeyCenter(this);
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Any key release resets the acceleration, including keys not handled in onKeyDown.
        keyCount = 0;
        if (listener != null)
            listener.onKeyReleased();
        return super.onKeyUp(keyCode, event);
    }

    public interface MarkerListener {
        void onPressed(MarkerView markerView, float x);

        void onReleased(MarkerView markerView, float x);

        void onMoved(MarkerView markerView, float x);

        void onFocused(MarkerView markerView);

        void onKeyLeft(MarkerView markerView, int i);

        void onKeyRight(MarkerView markerView, int i);

        void onKeyCenter(MarkerView markerView);

        void onKeyReleased();

        void onDrawn();
    }
}
