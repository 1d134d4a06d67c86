/*
 * Placeholder row holder: it only passes its view and path info to KKBaseViewHolder, and bindData
 * leaves the row unchanged.
 */
package com.dalvotix.client.myhome.visitor.adapter;

import android.view.View;

import com.jalratia.wsing.base.contract.PathInfo;
import com.dalvotix.client.live_audio.base.KKBaseViewHolder;
import com.dalvotix.client.model.Song;

public class WorkSongVisitorHttpingViewHold extends KKBaseViewHolder<Song> {

    public WorkSongVisitorHttpingViewHold(View itemView, PathInfo pathInfo) {
        super(itemView, pathInfo);
    }

    @Override
    public void bindData(Song data, int position) {
    }


}
