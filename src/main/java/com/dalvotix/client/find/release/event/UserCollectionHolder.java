/*
 * Carries a List of users in one public field as a single value.
 */
package com.dalvotix.client.find.release.event;

import com.dalvotix.client.model.User;

import java.util.List;

public class UserCollectionHolder {
    public List<User> users;

    public UserCollectionHolder(List<User> users) {
        this.users = users;
    }
}
