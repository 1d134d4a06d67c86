/*
 * Callback receiving a new width and height as ints.
 */
package com.dalvotix.client.listener;

public interface OnSizeChangedListener {
    void onSizeChanged(int w, int h);
}
