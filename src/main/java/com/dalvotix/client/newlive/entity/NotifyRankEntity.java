/*
 * Public-field message. The two-argument constructor sets only type and eventTag, leaving the user
 * and room ids null, care false and onLive 0.
 */
package com.dalvotix.client.newlive.entity;

public class NotifyRankEntity {
    public static final int UPDATE_LIST_DATAS = 1;
    public static final int CARE = 2;
    public static final int SHARE = 3;
    public int type;
    public int eventTag;
    public String userId;
    public String roomId;
    public boolean care;
    public int onLive;

    public NotifyRankEntity() {
    }

    public NotifyRankEntity(int type, int eventTag) {
        this.type = type;
        this.eventTag = eventTag;
    }
}
