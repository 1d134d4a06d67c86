package com.dalvotix.client.live.event;

/**
 * Posted on EventBus when the viewer follows or unfollows a user, so every screen that shows that
 * user can update its follow state: isFollow is 1 for followed and 0 for not followed, userId the
 * followed user's id as text.
 */
public class FollowEvent {
    public final int isFollow;
    public final String userId;

    public FollowEvent(int isFollow, String userId) {
        this.isFollow = isFollow;
        this.userId = userId;
    }
}
