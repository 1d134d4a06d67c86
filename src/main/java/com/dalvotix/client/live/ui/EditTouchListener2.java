package com.dalvotix.client.live.ui;

/**
 * Landscape gift store: touching the count field focuses it and brings up the keyboard.
 */
class EditTouchListener2 extends CountInputTouchListener {

    EditTouchListener2(GiftStoreDialogLanscapeDelegate delegate) {
        super(delegate.inputMethodManager, delegate.countInput);
    }
}
