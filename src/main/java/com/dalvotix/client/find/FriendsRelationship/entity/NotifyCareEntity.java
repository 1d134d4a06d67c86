/*
 * Plain holder of public, unvalidated fields with three int constants valued 1, 2 and 3.
 */
package com.dalvotix.client.find.FriendsRelationship.entity;

public class NotifyCareEntity {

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
     * Assigns only type and eventTag, leaving care false, roomId null, and userId and onLive 0.
     * The empty constructor assigns nothing.
     */
    public NotifyCareEntity(int type, int eventTag) {
        this.type = type;
        this.eventTag = eventTag;
    }

    public NotifyCareEntity() {
    }
}
