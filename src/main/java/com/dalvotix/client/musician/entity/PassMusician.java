package com.dalvotix.client.musician.entity;

import com.dalvotix.client.model.User;

/**
 * A musician whose application passed review (the examine report list): the user, with the time
 * the application passed.
 */
public class PassMusician extends User {
    private String passTime;

    public String getPassTime() {
        return passTime;
    }
}
