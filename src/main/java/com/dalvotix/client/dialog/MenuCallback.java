/*
 * Declares a menu callback with two methods: one receives the id of a chosen item, the other a new
 * checked state.
 */
package com.dalvotix.client.dialog;

public interface MenuCallback {

    void onSelected(int id);

    void onToggled(boolean checked);
}
