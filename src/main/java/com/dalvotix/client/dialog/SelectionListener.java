/*
 * Receives an integer selection code and a checked flag from whatever view reports them.
 */
package com.dalvotix.client.dialog;

public interface SelectionListener {
	public void onSelected(int code);
	public void onChecked(boolean isChecked);
}
