/*
 * Carries an ArrayList of users in one public field as a single value.
 */
package com.dalvotix.client.find.release.event;

import com.dalvotix.client.model.User;

import java.util.ArrayList;

public class UserListHolder {
    public ArrayList<User> users;

    public UserListHolder(ArrayList<User> users) {
        this.users = users;
    }
}
