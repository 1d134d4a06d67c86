package com.dalvotix.client.find;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Touch outside the comment input of a dynamic's detail page: closes the soft keyboard and lets
 * the touch go on.
 */
public class InputTouchListener implements View.OnTouchListener {

    private final FindDynamicDetailsActivity activity;

    public InputTouchListener(FindDynamicDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        View focus = activity.getCurrentFocus();
        if (event.getAction() == MotionEvent.ACTION_DOWN && focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
        return false;
    }
}
