/*
 * Event pairing an integer Status with the User it applies to.
 */
package com.dalvotix.client.setting.entity;

import com.dalvotix.client.model.User;

public class BlackStatusEvent {
    public int Status;
    public User user;


    public BlackStatusEvent(int Status, User user) {
        this.Status = Status;
        this.user = user;
    }


}
