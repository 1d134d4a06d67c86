package com.dalvotix.client.live.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Gift store: touching the count field focuses it and brings up the keyboard.
 */
class CountInputTouchListener implements View.OnTouchListener {
    private GiftStoreDialogDelegate delegate;
    private GiftStoreDialogActDelegate actDelegate;
    private GiftStoreDialogActLanscapeDelegate landDelegate;

    CountInputTouchListener(GiftStoreDialogDelegate delegate) {
        this.delegate = delegate;
    }

    CountInputTouchListener(GiftStoreDialogActDelegate delegate) {
        this.actDelegate = delegate;
    }

    CountInputTouchListener(GiftStoreDialogActLanscapeDelegate delegate) {
        this.landDelegate = delegate;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && delegate != null) {
            delegate.countInput.requestFocus();
            delegate.inputMethodManager.showSoftInput(delegate.countInput, InputMethodManager.SHOW_IMPLICIT);
        }
        if (event.getAction() == MotionEvent.ACTION_UP && actDelegate != null) {
            actDelegate.countInput.requestFocus();
            actDelegate.inputMethodManager.showSoftInput(actDelegate.countInput, InputMethodManager.SHOW_IMPLICIT);
        }
        if (event.getAction() == MotionEvent.ACTION_UP && landDelegate != null) {
            landDelegate.countInput.requestFocus();
            landDelegate.inputManager.showSoftInput(landDelegate.countInput, InputMethodManager.SHOW_IMPLICIT);
        }
        return false;
    }
}
