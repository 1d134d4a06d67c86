package com.dalvotix.client.live.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Landscape gift store: touching the count field focuses it and brings up the keyboard.
 */
class EditTouchListener2 implements View.OnTouchListener {
    private final GiftStoreDialogLanscapeDelegate delegate;

    EditTouchListener2(GiftStoreDialogLanscapeDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            delegate.countInput.requestFocus();
            delegate.inputMethodManager.showSoftInput(delegate.countInput, InputMethodManager.SHOW_IMPLICIT);
        }
        return false;
    }
}
