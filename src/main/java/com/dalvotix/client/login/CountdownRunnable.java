package com.dalvotix.client.login;

import android.graphics.Color;

/**
 * The resend countdown of Fragment_reg_authcode: once a second it shows the seconds left in the
 * resend button; at 0 the button is enabled again.
 */
class CountdownRunnable implements Runnable {

    private final Fragment_reg_authcode fragment;

    CountdownRunnable(Fragment_reg_authcode fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.resendButton == null || fragment.getActivity() == null) {
            return;
        }
        if (fragment.countdown > 0) {
            fragment.resendButton.setText(fragment.resendText.replace("ss", String.valueOf(fragment.countdown)));
            fragment.countdown--;
            fragment.resendButton.postDelayed(this, 1000);
        } else {
            fragment.resendButton.setText("重新获取验证码");
            fragment.resendButton.setTextColor(Color.parseColor("#333333"));
            fragment.resendButton.setEnabled(true);
        }
    }
}
