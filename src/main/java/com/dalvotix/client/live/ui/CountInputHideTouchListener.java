package com.dalvotix.client.live.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Base of the gift stores' root-view touch listeners: a touch outside the count field takes the
 * keyboard away. The subclass hands in its delegate's input manager and count field (both set
 * before the listener is made).
 */
class CountInputHideTouchListener implements View.OnTouchListener {
    private final InputMethodManager inputMethodManager;
    private final EditText countInput;

    CountInputHideTouchListener(InputMethodManager inputMethodManager, EditText countInput) {
        this.inputMethodManager = inputMethodManager;
        this.countInput = countInput;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && inputMethodManager.isActive()) {
            countInput.clearFocus();
            inputMethodManager.hideSoftInputFromWindow(countInput.getWindowToken(), 0);
        }
        return false;
    }
}
