/*
 * Event payload carrying only a user id as an int.
 */
package com.dalvotix.client.dj.entity;

public class UpdateDjCount {
    public int userId;

    public UpdateDjCount(int userId){
        this.userId=userId;
    }
}
