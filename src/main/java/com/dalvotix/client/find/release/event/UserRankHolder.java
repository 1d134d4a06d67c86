/*
 * Pairs a User with an integer rank, both held in public fields.
 */
package com.dalvotix.client.find.release.event;

import com.dalvotix.client.model.User;

public class UserRankHolder {
    public User user;
    public int rank;

    public UserRankHolder(User user, int rank) {
        this.user = user;
        this.rank = rank;
    }
}
