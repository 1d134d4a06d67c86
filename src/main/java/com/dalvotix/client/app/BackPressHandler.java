package com.dalvotix.client.app;

/**
 * A step of a multi-step screen that may consume the back key itself.
 */
public interface BackPressHandler {

    /** True when the press was consumed. */
    boolean handleBackPressed();
}
