package com.dalvotix.client.live.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Gift store: touching the count field focuses it and brings up the keyboard. Serves the
 * landscape store too, through EditTouchListener2; each delegate's input manager and count field
 * are set before the listener is made.
 */
class CountInputTouchListener implements View.OnTouchListener {
    private final InputMethodManager inputMethodManager;
    private final EditText countInput;

    CountInputTouchListener(GiftStoreDialogDelegate delegate) {
        this(delegate.inputMethodManager, delegate.countInput);
    }

    CountInputTouchListener(GiftStoreDialogActDelegate delegate) {
        this(delegate.inputMethodManager, delegate.countInput);
    }

    CountInputTouchListener(GiftStoreDialogActLanscapeDelegate delegate) {
        this(delegate.inputManager, delegate.countInput);
    }

    CountInputTouchListener(InputMethodManager inputMethodManager, EditText countInput) {
        this.inputMethodManager = inputMethodManager;
        this.countInput = countInput;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            countInput.requestFocus();
            inputMethodManager.showSoftInput(countInput, InputMethodManager.SHOW_IMPLICIT);
        }
        return false;
    }
}
