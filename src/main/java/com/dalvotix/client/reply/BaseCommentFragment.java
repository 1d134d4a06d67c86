/*
 * Applies the keyboard-open detection to a fragment by listening to layouts of the host activity's
 * window. onCreate creates the listener, gives it the window and this fragment, and registers it;
 * onDestroy removes it. On each layout the listener sets keyboardVisible on the fragment and calls
 * onSoftInputStatusChanged only when the state differs from the previous layout.
 */
package com.dalvotix.client.reply;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseSupportFragment;

public abstract class BaseCommentFragment<L extends BaseLogic> extends SingBaseSupportFragment<L> {
    boolean keyboardVisible;
    KeyboardLayoutListener keyboardListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        keyboardListener = new KeyboardLayoutListener();
        // Both fields must be set before registration, because the first layout pass dereferences
        // window and outerFragment.
        keyboardListener.window = getActivity().getWindow();
        keyboardListener.outerFragment = this;
        // This needs getActivity() to be non-null, so it relies on the fragment being attached
        // when onCreate runs.
        getActivity().getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the same activity window used in onCreate, so layouts after destruction
        // stop writing to this fragment.
        getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);

    }

    float downX = 0;
    float downY = 0;

    /**
     * This hook does nothing by default. It receives true when the keyboard opens and false when
     * it closes.
     */
    protected void onSoftInputStatusChanged(boolean softInputStatus){

    }

    private class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private Window window;
        BaseCommentFragment outerFragment;
        private boolean lastKeyboardVisible = false;//软键盘上次状态

        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            View rootView = window.getDecorView();
            rootView.getWindowVisibleDisplayFrame(r);

            int screenHeight = window.getWindowManager().getDefaultDisplay().getHeight();
            int keyboardHeight = screenHeight - (r.bottom - r.top);
            // Uses the same one-sixth-of-display threshold as the activity bases, so small system
            // bars do not count as a keyboard.
            if (keyboardHeight > screenHeight / 6) {
                outerFragment.keyboardVisible = true;// 键盘已弹出
            } else {
                outerFragment.keyboardVisible = false;// 键盘已收起
            }
            if (Boolean.compare(outerFragment.keyboardVisible, lastKeyboardVisible) != 0) {
                outerFragment.onSoftInputStatusChanged(outerFragment.keyboardVisible);
            }
            lastKeyboardVisible = outerFragment.keyboardVisible;
        }
    }
}
