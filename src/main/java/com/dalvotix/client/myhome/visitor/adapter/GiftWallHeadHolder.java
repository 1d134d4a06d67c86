/*
 * Gift wall section header that displays a GiftWallEntity's style name in its single text view.
 */
package com.dalvotix.client.myhome.visitor.adapter;

import android.view.View;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.live_audio.base.BaseViewHolder2;
import com.dalvotix.client.myhome.entity.GiftWallEntity;

public class GiftWallHeadHolder extends BaseViewHolder2<GiftWallEntity> {
    /**
     * The only view this header fills.
     */
    public TextView styleText;

    public GiftWallHeadHolder(View rootView) {
        super(rootView);
        styleText = rootView.findViewById(R.id.textView1);
    }

    @Override
    public void bind(GiftWallEntity object, int position) {
        styleText.setText(object.getStyleName());
    }
}
