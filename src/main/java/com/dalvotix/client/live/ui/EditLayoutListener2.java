package com.dalvotix.client.live.ui;

/**
 * Landscape gift store: when a layout pass leaves the count field empty and unfocused (the
 * keyboard went away with nothing typed) while a gift is selected, the count goes back to 1.
 */
class EditLayoutListener2 extends CountInputLayoutListener {

    EditLayoutListener2(GiftStoreDialogLanscapeDelegate delegate) {
        super(delegate);
    }
}
