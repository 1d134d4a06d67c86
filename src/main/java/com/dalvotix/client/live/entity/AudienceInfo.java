package com.dalvotix.client.live.entity;

import java.io.Serializable;

/**
 * One user in a live room's audience or fans-rank list, as the live server lists them.
 */
public class AudienceInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String userId;
    public String nickName;
    public String userLogo;
    /** What the user gave in the room (flowers or beans); 0 in a plain audience list. */
    public long contribution;
}
