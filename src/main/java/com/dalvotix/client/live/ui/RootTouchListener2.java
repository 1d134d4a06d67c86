package com.dalvotix.client.live.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Landscape gift store: a touch outside the count field takes the keyboard away.
 */
class RootTouchListener2 implements View.OnTouchListener {
    private final GiftStoreDialogLanscapeDelegate delegate;

    RootTouchListener2(GiftStoreDialogLanscapeDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && delegate.inputMethodManager.isActive()) {
            delegate.countInput.clearFocus();
            delegate.inputMethodManager.hideSoftInputFromWindow(delegate.countInput.getWindowToken(), 0);
        }
        return false;
    }
}
