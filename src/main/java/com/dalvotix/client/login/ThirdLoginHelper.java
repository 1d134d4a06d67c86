package com.dalvotix.client.login;

/**
 * Helper of the third-party sign-in page; it keeps the page it serves. Third-party sign-in SDKs
 * are stand-ins here, so nothing is signed in through it.
 */
public class ThirdLoginHelper {

    private final ThirdActivity activity;

    public ThirdLoginHelper(ThirdActivity activity) {
        this.activity = activity;
    }
}
