package com.zaltatro.cx.common.pushmessage.listener;

/**
 * Told whether a push channel's registration (token, register or turn-on call) succeeded, with
 * the channel's result code.
 */
public interface PushResultCallback {

    void onResult(boolean success, int code);
}
