/*
 * A panel that can be hidden and asked whether it is visible.
 */
package com.zaltatro.svedit.play;

public interface Panel {

    void hide();

    boolean isShown();
}
