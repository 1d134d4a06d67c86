/*
 * Holds the single row the adapter shows while visitorEmpty is set. bind does nothing, so the
 * inflated layout shows as it is.
 */
package com.dalvotix.client.myhome.visitor.adapter;

import android.view.View;

import com.dalvotix.client.live_audio.base.BaseViewHolder2;
import com.dalvotix.client.model.Song;

public class PlaceholderViewHolder extends BaseViewHolder2<Song> {
    public PlaceholderViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(Song object, int position) {

    }
}
