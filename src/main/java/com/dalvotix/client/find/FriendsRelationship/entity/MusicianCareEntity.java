/*
 * Plain holder of public, unvalidated fields plus three int constants valued 1, 2 and 3.
 */
package com.dalvotix.client.find.FriendsRelationship.entity;

public class MusicianCareEntity {
    public static final int UPDATE_LIST_DATAS = 1;
    public static final int CARE = 2;
    public static final int SHARE = 3;
    public boolean care;
    public String roomId;
    public int userId;
    public int onLive;
    public int type;
    public int eventTag;

    /**
     * Sets only type and eventTag. care stays false, roomId null, and userId and onLive 0. The
     * empty constructor leaves every field at its default.
     */
    public MusicianCareEntity(int type, int eventTag) {
        this.type = type;
        this.eventTag = eventTag;
    }
    public MusicianCareEntity() {
    }
}
