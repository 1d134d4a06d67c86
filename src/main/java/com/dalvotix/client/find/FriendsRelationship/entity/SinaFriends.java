/*
 * Holds one page of users, the cursors on either side of it and a total count. users stays null
 * until assigned.
 */
package com.dalvotix.client.find.FriendsRelationship.entity;

import java.util.List;

public class SinaFriends {

    public int next_cursor;
    public int previous_cursor;
    public int total_number;
    public List<SinaUser> users;
}
