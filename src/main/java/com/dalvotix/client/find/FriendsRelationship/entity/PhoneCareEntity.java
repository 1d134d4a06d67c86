/*
 * Public-field holder with constants 1 and 2 and only the implicit constructor, so every field
 * starts at its default.
 */
package com.dalvotix.client.find.FriendsRelationship.entity;

public class PhoneCareEntity {
    public static final int UPDATE_LIST_DATAS = 1;
    public static final int CARE = 2;
    public boolean care;
    public String roomId;
    public int userId;
    public int type;
    public int eventTag;
}
