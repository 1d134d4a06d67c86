/*
 * A single-method callback: perform runs one action that takes no arguments and returns no result.
 */
package com.dalvotix.client.play;

public interface Action {
    void perform();
}
