package com.dalvotix.client.uploads.v663;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

/**
 * Draws a form field's text bold while it is not empty, as the song name field does; it follows
 * both typed input and text set from picker results.
 */
public class InputWatcher implements TextWatcher {

    private final TextView view;

    public InputWatcher(TextView view) {
        this.view = view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        view.getPaint().setFakeBoldText(s.length() > 0);
        view.invalidate();
    }
}
