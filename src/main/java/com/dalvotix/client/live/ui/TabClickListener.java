package com.dalvotix.client.live.ui;

/**
 * Landscape gift store: a tapped tab shows its page.
 */
class TabClickListener extends GiftTabClickListener {

    TabClickListener(GiftStoreDialogLanscapeDelegate delegate) {
        super(delegate);
    }
}
