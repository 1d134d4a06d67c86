package com.dalvotix.client.newlive;

import android.view.View;

import com.jalratia.wsing.base.SingBaseCompatActivityWithLogicView;

/**
 * The landscape title bar of the video live room, shown and hidden by tapping the video.
 */
class LandTitlePresenter extends BarPresenter {

    LandTitlePresenter(String tag, SingBaseCompatActivityWithLogicView activity, View view) {
        super(tag, activity, view);
    }
}
