package com.dalvotix.client.live.ui;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvotix.client.R;
import com.dalvotix.client.live.entity.GiftItem;

/**
 * Activity-page gift store: one gift cell, its picture, name and price; the cell shows as selected
 * while its gift is the delegate's selected gift.
 */
class GridItemViewHolder {
    private final GiftStoreDialogActDelegate delegate;
    private final View view;
    private final SimpleDraweeView image;
    private final TextView name;
    private final TextView price;
    GiftItem gift;

    GridItemViewHolder(GiftStoreDialogActDelegate delegate, View view) {
        this.delegate = delegate;
        this.view = view;
        this.image = (SimpleDraweeView) view.findViewById(R.id.gift_iv);
        this.name = (TextView) view.findViewById(R.id.gift_name_tv);
        this.price = (TextView) view.findViewById(R.id.tv_price);
    }

    void bind(GiftItem gift) {
        this.gift = gift;
        image.setImageURI(gift.img);
        name.setText(gift.name);
        price.setText(gift.price + gift.getUnit());
        boolean selected = delegate.selectedGift != null && delegate.selectedGift.id == gift.id;
        view.setSelected(selected);
        if (selected) {
            delegate.currSelectedView = view;
        }
    }
}
