/*
 * Event payload storing the given ArrayList of users directly, without copying it.
 */
package com.dalvotix.client.find.release.event;

import com.dalvotix.client.model.User;

import java.util.ArrayList;

public class UserListData {
    public ArrayList<User> users;

    public UserListData(ArrayList<User> users) {
        this.users = users;
    }
}
