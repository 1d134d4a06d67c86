package com.dalvotix.client.newlive;

import android.view.View;

import com.jalratia.wsing.base.SingBaseCompatActivityWithLogicView;

/**
 * The danmaku (flying comments) layer of the video live room: the room's switch turns it on (1)
 * or off (anything else).
 */
class DanmakuPresenter extends RoomPartPresenter {

    DanmakuPresenter(String tag, SingBaseCompatActivityWithLogicView activity, View view) {
        super(tag, activity, view);
    }

    public void handleMessageArg(int arg) {
        View view = getLogicView();
        if (view != null) {
            view.setVisibility(arg == 1 ? View.VISIBLE : View.GONE);
        }
    }
}
