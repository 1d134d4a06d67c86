package com.dalvotix.client.live.active;

/**
 * The landscape input area of the activity live room.
 */
public class LandscapeInputController extends RoomController {

    public LandscapeInputController(SpecialLiveRoomActivity activity, RoomManager roomManager) {
        super(activity, roomManager);
    }
}
