/*
 * Tracks vertical scrolling. Each touch event first updates a scroll state based on its action,
 * then goes to a BaseScrollDetector that is built lazily around the gesture listener. Subclasses
 * supply that listener before first use. They can also run their own action handling before
 * calling into this handler.
 */
package com.zaltatro.record.wiget.gesturedetector;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Description:上下滑动监听器
 */
public class ScrollGestureDetectorMonitor extends TouchGestureDetector {

    private OnScrollStateChangedListener scrollStateListener = null;
    private int scrollState = OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE;
    private ScrollDetectorImpl scrollDetector;
    private BaseScrollDetector.GestureListener gestureListener;

    public ScrollGestureDetectorMonitor(Context context) {
        super(context);
    }

    public void setGestureListener(BaseScrollDetector.GestureListener gestureListener) {
        this.gestureListener = gestureListener;
    }

    public interface OnScrollStateChangedListener {

        @interface ScrollState {

            /**
             * The view is not scrolling.
             */
            int SCROLL_STATE_IDLE = 0;

            /**
             * The user is scrolling using touch, and their finger is still on the screen
             */
            int SCROLL_STATE_TOUCH_SCROLL = 1;

            /**
             * The user had previously been scrolling using touch and had performed a fling. The
             * animation is now coasting to a stop
             */
            int SCROLL_STATE_FLING = 2;
        }

        void onScrollStateChanged(@ScrollState int scrollState);
    }

    @Override
    protected boolean handleTouchEvent(MotionEvent motionEvent) {

        // ACTION_DOWN leaves the state unchanged, so only a move enters touch-scroll.
        // Multi-pointer actions carry index bits in getAction and match none of these cases.
        switch (motionEvent.getAction()){
            case MotionEvent.ACTION_UP:
                updateScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
                break;
            case MotionEvent.ACTION_MOVE:
                updateScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL);
                break;
            case MotionEvent.ACTION_CANCEL:
                updateScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
                break;
        }

        // The state is updated before detection, so a state listener hears of it before the
        // detector fires gesture callbacks for the same event.
        return super.handleTouchEvent(motionEvent);
    }

    @Override
    public TouchDetector getGestureDetector() {
        // The detector is created once, from whichever gesture listener is present at the first
        // request. Until then this returns null, and events are not detected.
        if(scrollDetector == null && gestureListener!=null){
            scrollDetector = new ScrollDetectorImpl(context, gestureListener);
        }
        return scrollDetector;
    }

    /**
     * Gives the scroll detector the TouchDetector type; onTouchEvent and setLongPressEnabled come
     * from BaseScrollDetector.
     */
    class ScrollDetectorImpl extends BaseScrollDetector implements TouchDetector {
        public ScrollDetectorImpl(Context context, BaseScrollDetector.GestureListener listener) {
            super(context, listener);
        }
    }

    /**
     * 通知监听器并记录新的滑动状态
     */
    private void updateScrollState(int state) {
        // This runs on every matching event, so a listener hears the same TOUCH_SCROLL state again
        // for each move. The state is recorded even when there is no listener.
        if (scrollStateListener != null) {
            scrollStateListener.onScrollStateChanged(state);
        }
        scrollState = state;
    }
}
