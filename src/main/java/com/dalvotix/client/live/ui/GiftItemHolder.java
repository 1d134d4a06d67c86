package com.dalvotix.client.live.ui;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvotix.client.R;
import com.dalvotix.client.live.entity.GiftItem;

/**
 * Gift store (upright, or landscape in a live room): one gift cell, its picture, name and price;
 * the cell shows as selected while its gift is the delegate's selected gift.
 */
class GiftItemHolder {
    private GiftStoreDialogDelegate delegate;
    private GiftStoreDialogActLanscapeDelegate landDelegate;
    private final View view;
    private final SimpleDraweeView image;
    private final TextView name;
    private final TextView price;
    GiftItem gift;

    GiftItemHolder(GiftStoreDialogDelegate delegate, View view) {
        this(view);
        this.delegate = delegate;
    }

    GiftItemHolder(GiftStoreDialogActLanscapeDelegate delegate, View view) {
        this(view);
        this.landDelegate = delegate;
    }

    private GiftItemHolder(View view) {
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
        GiftItem selectedGift = delegate != null ? delegate.selectedGift : landDelegate.selectedGift;
        boolean selected = selectedGift != null && selectedGift.id == gift.id;
        view.setSelected(selected);
        if (selected) {
            if (delegate != null) {
                delegate.selectedView = view;
            } else {
                landDelegate.selectedView = view;
            }
        }
    }
}
