package com.dalvotix.client.live.active;

import android.view.View;

import com.dalvotix.client.live.base.LiveComponent;

/**
 * One part of the activity live room (SpecialLiveRoomActivity): it drives the view it is bound to
 * and reads the room through the room manager. The room helper passes the screen's resume, pause
 * and destroy on to it.
 */
public abstract class RoomController implements LiveComponent {
    protected final SpecialLiveRoomActivity activity;
    protected final RoomManager roomManager;
    protected View view;

    public RoomController(SpecialLiveRoomActivity activity, RoomManager roomManager) {
        this.activity = activity;
        this.roomManager = roomManager;
    }

    public void bindView(View view) {
        this.view = view;
    }

    @Override
    public void resume() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void destroy() {
    }
}
