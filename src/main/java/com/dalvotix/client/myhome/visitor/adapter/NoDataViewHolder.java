/*
 * Provides the empty-state row of the visitor works list. The adapter hands it the works entity
 * and passes a position and count through updateCounts. Its requestData callback for
 * NoDataViewUtils posts a CountedText with count 2 on the default EventBus for subscribers of that
 * type.
 */
package com.dalvotix.client.myhome.visitor.adapter;

import android.view.View;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.live_audio.base.BaseViewHolder2;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.visitor.model.CountedText;
import com.dalvotix.client.myhome.visitor.entity.VisitorWorkSongEntity;
import com.dalvotix.client.util.NoDataViewUtils;
import com.ypy.eventbus.EventBus;

public class NoDataViewHolder extends BaseViewHolder2<Song> implements NoDataViewUtils.RequestDataCallBack {
    /**
     * Starts with a new entity so the field holds a value before the adapter calls
     * setWorkSongEntity.
     */
    private VisitorWorkSongEntity workSongEntity = new VisitorWorkSongEntity();

    public NoDataViewHolder(View itemView) {
        super(itemView);
    }

    public void setWorkSongEntity(VisitorWorkSongEntity workSongEntity) {
        this.workSongEntity = workSongEntity;
    }

    @Override
    public void bind(Song object, int position) {
    }

    private int playCount = 0;

    public void updateCounts(int position, int playCount) {

        this.playCount = playCount;
        applyState(position);
    }

    private void applyState(int position) {
        switch (position) {
            default:
                return;
        }
    }

    @Override
    public void requestData() {
        KGLog.d("request Data  ...");
        CountedText text = new CountedText();
        text.count = 2;
        EventBus.getDefault().post(text);
    }
}
