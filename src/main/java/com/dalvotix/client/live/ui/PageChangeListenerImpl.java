package com.dalvotix.client.live.ui;

/**
 * Landscape gift store: a new tab brings its page indicator and empty message.
 */
class PageChangeListenerImpl extends GiftPageChangeListener {

    PageChangeListenerImpl(GiftStoreDialogLanscapeDelegate delegate) {
        super(delegate);
    }
}
