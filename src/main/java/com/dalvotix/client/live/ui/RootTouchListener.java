package com.dalvotix.client.live.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Gift store: a touch outside the count field takes the keyboard away.
 */
class RootTouchListener implements View.OnTouchListener {
    private GiftStoreDialogDelegate delegate;
    private GiftStoreDialogActLanscapeDelegate landDelegate;

    RootTouchListener(GiftStoreDialogDelegate delegate) {
        this.delegate = delegate;
    }

    RootTouchListener(GiftStoreDialogActLanscapeDelegate delegate) {
        this.landDelegate = delegate;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && delegate != null && delegate.inputMethodManager.isActive()) {
            delegate.countInput.clearFocus();
            delegate.inputMethodManager.hideSoftInputFromWindow(delegate.countInput.getWindowToken(), 0);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && landDelegate != null && landDelegate.inputManager.isActive()) {
            landDelegate.countInput.clearFocus();
            landDelegate.inputManager.hideSoftInputFromWindow(landDelegate.countInput.getWindowToken(), 0);
        }
        return false;
    }
}
