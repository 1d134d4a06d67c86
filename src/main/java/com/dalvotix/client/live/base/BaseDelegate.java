package com.dalvotix.client.live.base;

import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.listener.LoginRedirect;

/**
 * A live panel shown as a dialog over a live room: as BaseDialogDelegate, with the callback that
 * sends the user to log in, and the activity's onResume and onPause handed on as well.
 */
public abstract class BaseDelegate extends BaseDialogDelegate {
    private final LoginRedirect callback;

    public BaseDelegate(SingBaseWorkerFragmentActivity activity, LoginRedirect callback) {
        super(activity);
        this.callback = callback;
    }

    public LoginRedirect getCallback() {
        return callback;
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
