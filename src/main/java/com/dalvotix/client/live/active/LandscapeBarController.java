package com.dalvotix.client.live.active;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dalvotix.client.live.model.LiveRoomInfo;

/**
 * The landscape bar of the activity live room, shown and hidden by tapping the video; it shows
 * the room's name.
 */
public class LandscapeBarController extends BarController {

    public LandscapeBarController(SpecialLiveRoomActivity activity, RoomManager roomManager) {
        super(activity, roomManager);
    }

    public void setBarVisible(boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void refresh() {
        LiveRoomInfo info = roomManager.getRoomInfo();
        if (view instanceof TextView && info != null) {
            ((TextView) view).setText(TextUtils.isEmpty(info.liveName) ? info.getDefaultTitle() : info.liveName);
        }
    }
}
