package com.dalvotix.client.live.ui;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvotix.client.R;
import com.dalvotix.client.live.entity.GiftItem;

/**
 * Base of the gift stores' gift cells: its picture, name and price; the cell shows as selected
 * while its gift is the delegate's selected gift. The subclass names its delegate's selected gift
 * and where the selected cell is kept.
 */
abstract class GiftCellHolder {
    private final View view;
    private final SimpleDraweeView image;
    private final TextView name;
    private final TextView price;
    GiftItem gift;

    GiftCellHolder(View view) {
        this.view = view;
        this.image = (SimpleDraweeView) view.findViewById(R.id.gift_iv);
        this.name = (TextView) view.findViewById(R.id.gift_name_tv);
        this.price = (TextView) view.findViewById(R.id.tv_price);
    }

    abstract GiftItem selectedGift();

    abstract void setSelectedView(View view);

    void bind(GiftItem gift) {
        this.gift = gift;
        image.setImageURI(gift.img);
        name.setText(gift.name);
        price.setText(gift.price + gift.getUnit());
        GiftItem selectedGift = selectedGift();
        boolean selected = selectedGift != null && selectedGift.id == gift.id;
        view.setSelected(selected);
        if (selected) {
            setSelectedView(view);
        }
    }
}
