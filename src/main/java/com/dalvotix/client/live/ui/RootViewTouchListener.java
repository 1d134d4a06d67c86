package com.dalvotix.client.live.ui;

/**
 * Activity-page gift store: a touch outside the count field takes the keyboard away.
 */
class RootViewTouchListener extends CountInputHideTouchListener {

    RootViewTouchListener(GiftStoreDialogActDelegate delegate) {
        super(delegate.inputMethodManager, delegate.countInput);
    }
}
