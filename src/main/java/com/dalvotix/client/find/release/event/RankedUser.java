/*
 * Event payload pairing a User with an int position, both in public mutable fields.
 */
package com.dalvotix.client.find.release.event;

import com.dalvotix.client.model.User;

public class RankedUser {
    public User user;
    public int position;

    public RankedUser(User user, int position) {
        this.user = user;
        this.position = position;
    }
}
