package com.dalvotix.client.app;

/**
 * A step of the bind-account screens that may consume the back key itself.
 */
public interface ResultHandler {

    /** True when the press was consumed. */
    boolean handleBack();
}
