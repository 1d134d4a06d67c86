/*
 * Event payload storing the given List of users directly, accepting any List implementation.
 */
package com.dalvotix.client.find.release.event;

import com.dalvotix.client.model.User;

import java.util.List;

public class UserListWrapper {
    public List<User> users;

    public UserListWrapper(List<User> users) {
        this.users = users;
    }
}
