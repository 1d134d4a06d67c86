/*
 * Tracks whether the soft keyboard is open by measuring the window's visible frame on every global
 * layout. It hides the keyboard when a gesture that began at or above a subclass-supplied y
 * boundary ends after moving past the touch slop. initViews registers the layout listener on the
 * decor view and finish removes it. The listener writes keyboardVisible, which dispatchTouchEvent
 * reads. sendSoftInputStatus is called only when the open/closed state flips.
 */
package com.dalvotix.client.reply;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.Window;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.framework.component.debug.KGLog;

public abstract class BaseCommentActivity<L extends BaseLogic> extends SingBaseCompatActivity<L> {
    float downX = 0;
    float downY = 0;
    int touchSlop;
    boolean keyboardVisible;
    KeyboardLayoutListener keyboardListener;

    @Override
    protected void initViews() {
        // Slop is in pixels, scaled for the device density; on release a move must exceed it on at
        // least one axis to count.
        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        keyboardListener = new KeyboardLayoutListener(getWindow());
        // Without this registration keyboardVisible stays false, so the release check below can
        // never hide the keyboard.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
    }

    @Override
    public void finish() {
        super.finish();
        // Detaches the listener so layout passes after finishing no longer reach keyboardVisible
        // or sendSoftInputStatus.
        getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down position is stored so the matching up event can measure the net
                // displacement of the whole gesture.
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Only net displacement counts. With slop 24, down at (100,200) and up at
                // (130,205) gives xMove 30, which is enough to hide the keyboard.
                float xMove = Math.abs(ev.getX() - downX);
                float yMove = Math.abs(ev.getY() - downY);

                KGLog.d("touchEvent:", String.format("xMove:%s  yMove:%s  mX:%s   mY:%s   touchSlop:%s:", downX, downY, xMove, yMove, touchSlop));
                // The keyboard is hidden only when it is up, the gesture began at or above
                // getTouchBoundary(), and the finger moved more than the slop on either axis.
                if (keyboardVisible && isTouchWithinBoundary(downY)) {
                    if (xMove > touchSlop || yMove > touchSlop) {
                        // 软键盘弹出时，移动超过阈值则收起软键盘
                        hideSoftInput(this);
                    }
                }
                break;
        }
        // The event is always passed on, so hiding the keyboard never consumes the gesture from
        // the views underneath.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true when downY is at or above the boundary. With a boundary of 800, downY 800
     * counts as within and 801 does not.
     */
    private boolean isTouchWithinBoundary(float downY) {
        return !(downY > getTouchBoundary());
    }

    protected abstract int getTouchBoundary();

    private class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private Window window;
        private boolean lastKeyboardVisible = false;

        public KeyboardLayoutListener(Window window) {
            this.window = window;
        }

        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            View rootView = window.getDecorView();
            rootView.getWindowVisibleDisplayFrame(r);

            // The keyboard height is estimated as the display height minus the visible frame
            // height. On a 1920 screen the threshold is 1920/6 = 320, so a visible frame of 1000
            // gives 920 and counts as open. Bars only a few dozen pixels tall stay under the
            // threshold.
            int screenHeight = window.getWindowManager().getDefaultDisplay().getHeight();
            int keyboardHeight = screenHeight - (r.bottom - r.top);
            if (keyboardHeight > screenHeight / 6) {
                keyboardVisible = true;// 键盘已弹出
            } else {
                keyboardVisible = false;// 键盘已收起
            }
            // lastKeyboardVisible starts false, so a first layout with the keyboard closed reports
            // nothing; only real transitions fire.
            if (Boolean.compare(keyboardVisible, lastKeyboardVisible) != 0) {
                sendSoftInputStatus(keyboardVisible);
            }
            lastKeyboardVisible = keyboardVisible;
        }
    }

    /**
     * This hook does nothing by default. It runs during the layout pass with the new state.
     */
    protected void sendSoftInputStatus(boolean softinput) {
    }
}
