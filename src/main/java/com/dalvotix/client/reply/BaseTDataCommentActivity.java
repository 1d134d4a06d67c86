/*
 * Adds keyboard-open tracking and hide-on-drag to a list activity. initViews first runs the list
 * setup in super and then registers a layout listener on the decor view; finish removes it. The
 * listener sets keyboardVisible, which dispatchTouchEvent reads on release, and it calls
 * onKeyboardStatusChanged only when the state flips. Subclasses give the y boundary above which a
 * drag hides the keyboard.
 */
package com.dalvotix.client.reply;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.Window;

import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.zaltatro.framework.component.debug.KGLog;

public abstract class BaseTDataCommentActivity<L2 extends ListLogic, D, A extends RecyclerView.Adapter> extends TDataListActivity<L2, D, A> {
    float downX = 0;
    float downY = 0;
    int touchSlop;
    boolean keyboardVisible;
    KeyboardLayoutListener keyboardListener;

    @Override
    protected void initViews() {
        super.initViews();
        // Runs after super.initViews, so the list views are set up before keyboard tracking
        // begins.
        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        keyboardListener = new KeyboardLayoutListener(getWindow());
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
    }

    @Override
    public void finish() {
        super.finish();
        // Detaches the listener so later layouts do not update keyboardVisible or call the hook.
        getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Net displacement from the stored down point; with slop 24, a 10 px horizontal
                // and 30 px vertical move is enough.
                float xMove = Math.abs(ev.getX() - downX);
                float yMove = Math.abs(ev.getY() - downY);

                KGLog.d("touchEvent:", String.format("xMove:%s  yMove:%s  mX:%s   mY:%s   touchSlop:%s:", downX, downY, xMove, yMove, touchSlop));
                // All three conditions must hold: the keyboard is open, the gesture started at or
                // above the boundary, and the move exceeds the slop on either axis.
                if (keyboardVisible && isTouchWithinBoundary(downY))
                    if ( (xMove > touchSlop||yMove > touchSlop)) {
                        // 软键盘弹出时，移动超过阈值则收起软键盘
                        hideSoftInput(this);
                    }
                break;
        }

        // The event is always forwarded, so the list still scrolls or clicks as usual.
        return super.dispatchTouchEvent(ev);
    }

    private boolean isTouchWithinBoundary(float downY) {
        // A downY equal to the boundary still counts as within.
        return !(downY>getTouchBoundary());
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

            int screenHeight = window.getWindowManager().getDefaultDisplay().getHeight();
            int keyboardHeight = screenHeight - (r.bottom - r.top);
            // With a 2400 px display the threshold is 400, so only a gap larger than 400 px
            // between the display and the visible frame marks the keyboard as open.
            if (keyboardHeight > screenHeight / 6) {
                keyboardVisible = true;// 键盘已弹出
            } else {
                keyboardVisible = false;// 键盘已收起
            }
            // Fires only on a change; lastKeyboardVisible starts false, so an initial closed state
            // is not reported.
            if (Boolean.compare(keyboardVisible, lastKeyboardVisible) != 0) {
                onKeyboardStatusChanged(keyboardVisible);
            }
            lastKeyboardVisible = keyboardVisible;
        }
    }

    /**
     * This hook does nothing by default. The parameter is the new open state, not a change flag.
     */
    protected void onKeyboardStatusChanged(boolean statusChanged) {
    }
}
