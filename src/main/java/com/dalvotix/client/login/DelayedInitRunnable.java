package com.dalvotix.client.login;

/**
 * Runs 500 ms after RegActivity shows: puts the keyboard on the number field and enables submit
 * if the number and the agreement are already there.
 */
class DelayedInitRunnable implements Runnable {

    private final RegActivity activity;

    DelayedInitRunnable(RegActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.destroyed) {
            return;
        }
        activity.focusAndShowKeyboard(activity.phoneInput);
        activity.submitView.setEnabled(activity.phoneInput.getText().length() == 11
                && activity.agreeCheckBox.isChecked());
    }
}
