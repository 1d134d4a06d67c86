package com.dalvotix.client.live.ui;

/**
 * Gift store: a touch outside the count field takes the keyboard away.
 */
class RootTouchListener extends CountInputHideTouchListener {

    RootTouchListener(GiftStoreDialogDelegate delegate) {
        super(delegate.inputMethodManager, delegate.countInput);
    }

    RootTouchListener(GiftStoreDialogActLanscapeDelegate delegate) {
        super(delegate.inputManager, delegate.countInput);
    }
}
