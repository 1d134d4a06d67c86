/*
 * Holds an int action, plus KEY as a fixed string constant.
 */
package com.dalvotix.client.push.entity;

public class ActiveEntity {

    public static final String KEY = "active_key";
    public int action;

    public ActiveEntity(int action) {
        this.action = action;
    }
}
