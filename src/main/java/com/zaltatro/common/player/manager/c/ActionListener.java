/*
 * Callbacks that receive an action name when that action starts and when it ends.
 */
package com.zaltatro.common.player.manager.c;

public interface ActionListener {
	void onActionStart(String action);
	void onActionEnd(String action);
}
