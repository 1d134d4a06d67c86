package com.dalvotix.client.login;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touches on Fragment_reg_authcode's page stop there, so they don't reach the screen below.
 */
class AuthcodeTouchListener implements View.OnTouchListener {

    AuthcodeTouchListener(Fragment_reg_authcode fragment) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
