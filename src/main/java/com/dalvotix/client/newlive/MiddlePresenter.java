package com.dalvotix.client.newlive;

import android.view.View;

import com.jalratia.wsing.base.SingBaseCompatActivityWithLogicView;

/**
 * The middle area of the video live room (below the video).
 */
class MiddlePresenter extends RoomPartPresenter {

    MiddlePresenter(String tag, SingBaseCompatActivityWithLogicView activity, View view) {
        super(tag, activity, view);
    }
}
