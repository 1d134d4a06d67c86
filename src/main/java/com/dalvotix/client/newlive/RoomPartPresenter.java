package com.dalvotix.client.newlive;

import android.view.View;

import com.jalratia.wsing.base.ActivityLogic;
import com.jalratia.wsing.base.SingBaseCompatActivityWithLogicView;

/**
 * One area of the video live room (NewLiveRoomActivity): it drives the view it was given and
 * follows the room's resume and pause.
 */
abstract class RoomPartPresenter extends ActivityLogic {
    protected boolean paused;

    RoomPartPresenter(String tag, SingBaseCompatActivityWithLogicView activity, View view) {
        super(tag, activity, view);
    }

    @Override
    protected void initView(View view) {
    }

    @Override
    protected void setupLogic() {
    }

    @Override
    protected void setupListeners() {
    }

    public void resume() {
        paused = false;
    }

    public void pause() {
        paused = true;
    }
}
