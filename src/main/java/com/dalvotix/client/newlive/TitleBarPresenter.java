package com.dalvotix.client.newlive;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalratia.wsing.base.SingBaseCompatActivityWithLogicView;
import com.dalvotix.client.live.model.LiveRoomInfo;

/**
 * The portrait title bar of the video live room: it shows the room's title.
 */
class TitleBarPresenter extends BarPresenter {

    TitleBarPresenter(String tag, SingBaseCompatActivityWithLogicView activity, View view) {
        super(tag, activity, view);
    }

    /** Shows the room's title (or its default title) on the bar and shows the bar. */
    public void show(LiveRoomInfo roomInfo) {
        View bar = getLogicView();
        if (bar instanceof TextView) {
            ((TextView) bar).setText(TextUtils.isEmpty(roomInfo.roomTitle) ? roomInfo.getDefaultTitle() : roomInfo.roomTitle);
        }
        showBar(false);
    }
}
