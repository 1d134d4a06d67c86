/*
 * Holder for gift wall header rows; each bind shows the entity's style name.
 */
package com.dalvotix.client.myhome.visitor.adapter;

import android.view.View;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.dalvotix.client.R;
import com.dalvotix.client.live_audio.base.KKBaseViewHolder;
import com.dalvotix.client.myhome.entity.GiftWallEntity;

public class GiftWallViewHeadHolder extends KKBaseViewHolder<GiftWallEntity> {
    public TextView styleNameView;

    public GiftWallViewHeadHolder(View view, PathInfo pathInfo) {
        super(view, pathInfo);
        // The text view is looked up once, at creation, so each bind only sets text.
        styleNameView = (TextView) view.findViewById(R.id.textView1);

    }

    @Override
    public void bindData(GiftWallEntity data, int position) {
        styleNameView.setText(data.getStyleName());
    }
}
