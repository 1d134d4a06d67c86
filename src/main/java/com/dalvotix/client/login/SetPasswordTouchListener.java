package com.dalvotix.client.login;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touches on Fragment_Reg_SetPassWord's page stop there, so they don't reach the screen below.
 */
class SetPasswordTouchListener implements View.OnTouchListener {

    SetPasswordTouchListener(Fragment_Reg_SetPassWord fragment) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
