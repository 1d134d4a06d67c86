package com.dalvotix.client.find;

import android.view.View;

/**
 * Click on the dynamics feed's register button: hands the tap to the feed's onRegisterClick.
 */
public class RegisterClickListener implements View.OnClickListener {

    private final FindDynamicFragment fragment;

    public RegisterClickListener(FindDynamicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onRegisterClick();
    }
}
