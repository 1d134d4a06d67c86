/*
 * Plain holder of public, mutable fields alongside three int constants valued 1, 2 and 3.
 */
package com.dalvotix.client.find.FriendsRelationship.entity;

public class NewFriendsCareEntity {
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
     * Fills only type and eventTag. The remaining fields keep their defaults: false, null and 0.
     * The no-argument form sets nothing.
     */
    public NewFriendsCareEntity(int type, int eventTag) {
        this.type = type;
        this.eventTag = eventTag;
    }

    public NewFriendsCareEntity() {
    }
}
