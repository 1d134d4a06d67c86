/*
 * Base class for gesture monitors. It installs a touch listener that hands every event to the
 * subclass's handleTouchEvent, and then to an optional second listener whose result decides
 * whether the event is consumed. By default, handleTouchEvent forwards events to whichever
 * detector the subclass provides.
 */
package com.zaltatro.record.wiget.gesturedetector;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public abstract class TouchGestureDetector implements GestureDetectorProvider {

    protected Context context;

    public TouchGestureDetector(Context context) {
        this.context = context;
    }

    public void attachToView(View view) {
        attachTouchListener(view, null);
    }

    public void attachTouchListener(View view, View.OnTouchListener dispatchTouchListener) {
        if (view == null) {
            return;
        }
        // This replaces any touch listener already set on the view.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector's result is ignored. Without a second listener, returning false
                // leaves the event unconsumed, so the view's own handling still runs.
                handleTouchEvent(event);
                if (dispatchTouchListener != null) {
                    return dispatchTouchListener.onTouch(v, event);
                }
                return false;
            }
        });
    }

    protected boolean handleTouchEvent(MotionEvent motionEvent){
        if(getGestureDetector() != null){
            return getGestureDetector().onTouchEvent(motionEvent);
        }
        return false;
    }

}
