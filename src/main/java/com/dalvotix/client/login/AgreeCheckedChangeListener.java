package com.dalvotix.client.login;

import android.widget.CompoundButton;

/**
 * Submit on RegActivity needs the agreement ticked as well as an 11-digit number.
 */
class AgreeCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    private final RegActivity activity;

    AgreeCheckedChangeListener(RegActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.submitView.setEnabled(isChecked && activity.phoneInput.getText().length() == 11);
    }
}
