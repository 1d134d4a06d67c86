package com.dalvotix.client.live.active;

import android.view.KeyEvent;
import android.view.View;

/**
 * The portrait input area of the activity live room: it rises with the soft keyboard, and the
 * back key first closes it when it is open.
 */
public class InputController extends RoomController {
    private boolean keyboardShown;

    public InputController(SpecialLiveRoomActivity activity, RoomManager roomManager) {
        super(activity, roomManager);
    }

    /** True when the key was used here (back while the keyboard is up). */
    public boolean handleKey(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && keyboardShown) {
            onKeyboardChanged(false, 0);
            return true;
        }
        return false;
    }

    public void onKeyboardChanged(boolean shown, int keyboardHeight) {
        keyboardShown = shown;
        if (view != null) {
            view.setTranslationY(shown ? -keyboardHeight : 0);
            if (!shown) {
                View focus = activity.getCurrentFocus();
                if (focus != null) {
                    focus.clearFocus();
                }
            }
        }
    }
}
