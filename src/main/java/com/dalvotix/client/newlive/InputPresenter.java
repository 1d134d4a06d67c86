package com.dalvotix.client.newlive;

import android.view.View;

import com.jalratia.wsing.base.SingBaseCompatActivityWithLogicView;

/**
 * The input area of the video live room.
 */
class InputPresenter extends RoomPartPresenter {

    InputPresenter(String tag, SingBaseCompatActivityWithLogicView activity, View view) {
        super(tag, activity, view);
    }
}
