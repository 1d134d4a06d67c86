package com.dalvotix.client.live.ui;

import com.dalvotix.client.live.active.RoomManager;
import com.dalvotix.client.live.active.SpecialLiveRoomActivity;

/**
 * The flower panel of the activity live room in landscape, over the video.
 */
public class PlayerController extends FlowerController {

    public PlayerController(SpecialLiveRoomActivity activity, RoomManager roomManager) {
        super(activity, roomManager);
    }
}
