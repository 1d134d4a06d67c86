package com.dalvotix.client.find;

import android.view.View;

/**
 * Click on the dynamics feed's login button: hands the tap to the feed's onLoginClick.
 */
public class LoginClickListener implements View.OnClickListener {

    private final FindDynamicFragment fragment;

    public LoginClickListener(FindDynamicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onLoginClick();
    }
}
