/*
 * Holder for the empty or error row. When NoDataViewUtils asks it to reload, requestData posts a
 * VisitorStats event with count 2 on the default EventBus, leaving the actual reload to its
 * subscribers. bindPosition stores the position and passes the load value to refreshState.
 */
package com.dalvotix.client.myhome.visitor.adapter;

import android.view.View;

import com.jalratia.wsing.base.contract.PathInfo;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.live_audio.base.KKBaseViewHolder;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.visitor.entity.VisitorWorkSongEntity;
import com.dalvotix.client.myhome.visitor.event.VisitorStats;
import com.dalvotix.client.util.NoDataViewUtils;
import com.ypy.eventbus.EventBus;

public class WorkSongVisitorNotDataErrorViewHold extends KKBaseViewHolder<Song> implements NoDataViewUtils.RequestDataCallBack {

    private int position = 0;

    /**
     * Starts as an empty entity, so the field is non-null before setEntity runs, unless setEntity
     * is given null.
     */
    private VisitorWorkSongEntity entity = new VisitorWorkSongEntity();

    public WorkSongVisitorNotDataErrorViewHold(View itemView, PathInfo pathInfo) {
        super(itemView, pathInfo);
    }

    public void setEntity(VisitorWorkSongEntity entity) {
        this.entity = entity;
    }

    @Override
    public void bindData(Song data, int position) {

    }

    public void bindPosition(int load, int pos) {
        this.position = pos;
        refreshState(load);
    }

    @Override
    public void requestData() {
        KGLog.d("request Data  ...");
        VisitorStats visitorStats = new VisitorStats();
        visitorStats.count = 2;
        EventBus.getDefault().post(visitorStats);
    }

    private void refreshState(int requestLoad) {
    }
}
