/*
 * Re-checks RegActivity's submit after each edit of the number field.
 */
package com.dalvotix.client.login;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Enables RegActivity's submit once the number has 11 digits and the agreement is ticked.
 */
class PhoneTextWatcher implements TextWatcher {

    private final RegActivity activity;

    PhoneTextWatcher(RegActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Submit needs exactly 11 characters and a ticked agreement, the same test
        // AgreeCheckedChangeListener makes when the box changes.
        activity.submitView.setEnabled(s.length() == 11 && activity.agreeCheckBox.isChecked());
    }
}
