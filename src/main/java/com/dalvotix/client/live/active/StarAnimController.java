package com.dalvotix.client.live.active;

import android.view.View;

import com.dalvotix.client.live.ui.PraisePopup;

/**
 * Plays the "star sent" animation of the activity live room: the star flies up from where it was
 * sent.
 */
public class StarAnimController extends RoomController {
    private final PraisePopup popup;

    public StarAnimController(SpecialLiveRoomActivity activity, RoomManager roomManager) {
        super(activity, roomManager);
        popup = new PraisePopup(activity);
    }

    @Override
    public void bindView(View view) {
        super.bindView(view);
        popup.bindView(view);
    }

    public void setStartPosition(int[] position) {
        popup.setStartPosition(position);
    }

    public void setEndPosition(int[] position) {
        popup.setEndPosition(position);
    }

    public void play() {
        popup.play();
    }
}
