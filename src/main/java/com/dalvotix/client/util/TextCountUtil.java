/*
 * Writes the input's length against maxLength into the counter at once, then again after every
 * edit through a text watcher.
 */
package com.dalvotix.client.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Shows how much of an input's allowed length is used, as "used/max", and keeps it current.
 */
public class TextCountUtil {

    public static void bindCounter(EditText input, final TextView counter, final int maxLength) {
        // Set now so that existing text is counted before any edit.
        counter.setText(input.getText().length() + "/" + maxLength);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts UTF-16 chars, so a surrogate pair counts 2; maxLength is only shown, not
                // enforced here.
                counter.setText(s.length() + "/" + maxLength);
            }
        });
    }
}
