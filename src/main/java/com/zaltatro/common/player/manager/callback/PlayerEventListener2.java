package com.zaltatro.common.player.manager.callback;

/**
 * Shows the player's messages to the user.
 */
public interface PlayerEventListener2 {

    void showMessage(String msg);
}
