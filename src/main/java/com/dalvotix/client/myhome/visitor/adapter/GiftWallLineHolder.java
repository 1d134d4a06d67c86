/*
 * Holder for divider rows in the gift wall: it keeps its view as rootView and binds nothing.
 */
package com.dalvotix.client.myhome.visitor.adapter;

import android.view.View;

import com.jalratia.wsing.base.contract.PathInfo;
import com.dalvotix.client.live_audio.base.KKBaseViewHolder;
import com.dalvotix.client.myhome.entity.GiftWallEntity;

public class GiftWallLineHolder extends KKBaseViewHolder<GiftWallEntity> {
    public GiftWallLineHolder(View view, PathInfo pathInfo) {
        super(view, pathInfo);
        this.rootView = view;
    }

    @Override
    public void bindData(GiftWallEntity data, int position) {

    }
}
