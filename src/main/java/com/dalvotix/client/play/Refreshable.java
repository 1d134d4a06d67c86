/*
 * Declares a single refresh operation for components that can reload their content.
 */
package com.dalvotix.client.play;

/**
 * 可刷新的接口
 */
public interface Refreshable {
    void refresh();
}
