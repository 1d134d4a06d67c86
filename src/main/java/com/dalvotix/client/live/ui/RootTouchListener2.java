package com.dalvotix.client.live.ui;

/**
 * Landscape gift store: a touch outside the count field takes the keyboard away.
 */
class RootTouchListener2 extends CountInputHideTouchListener {

    RootTouchListener2(GiftStoreDialogLanscapeDelegate delegate) {
        super(delegate.inputMethodManager, delegate.countInput);
    }
}
