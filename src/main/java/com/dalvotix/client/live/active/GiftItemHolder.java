/*
 * Finds a gift cell's picture, name and price views once. bind then fills them from a GiftItem and
 * keeps that gift in the gift field.
 */
package com.dalvotix.client.live.active;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvotix.client.R;
import com.dalvotix.client.live.entity.GiftItem;

/**
 * Activity gift store: one gift cell, its picture, name and price.
 */
class GiftItemHolder {
    private final ActiveGiftStoreDialogDelegate delegate;
    private final SimpleDraweeView image;
    private final TextView name;
    private final TextView price;
    /**
     * Holds the gift last bound; each bind replaces it.
     */
    GiftItem gift;

    GiftItemHolder(ActiveGiftStoreDialogDelegate delegate, View view) {
        this.delegate = delegate;
        this.image = (SimpleDraweeView) view.findViewById(R.id.gift_iv);
        this.name = (TextView) view.findViewById(R.id.gift_name_tv);
        this.price = (TextView) view.findViewById(R.id.tv_price);
    }

    void bind(GiftItem gift) {
        this.gift = gift;
        image.setImageURI(gift.img);
        name.setText(gift.name);
        // Price and unit are joined with no space, for example 10 followed directly by the unit
        // text.
        price.setText(gift.price + gift.getUnit());
    }
}
