package com.dalvotix.client.live.ui;

/**
 * Live-room landscape gift store: a tapped cell becomes the selected gift, and the count last
 * given for that gift (1 the first time) is put in the count field.
 */
class ItemClickListener extends GiftItemClickListener {

    ItemClickListener(GiftStoreDialogActLanscapeDelegate delegate) {
        super(delegate);
    }
}
