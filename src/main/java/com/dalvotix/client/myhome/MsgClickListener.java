package com.dalvotix.client.myhome;

import android.app.Activity;
import android.view.View;

import com.dalvotix.client.R;

/**
 * The title-bar clicks of a message screen: the back button closes it.
 */
class MsgClickListener implements View.OnClickListener {
    private final Activity activity;

    MsgClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.client_layer_back_button) {
            activity.finish();
        }
    }
}
