/*
 * Event that carries only an int type, set by the constructor.
 */
package com.dalvotix.client.find.FriendsRelationship.event;

public class StatusEvent {
    public int type;
    public StatusEvent(int type) {
        this.type = type;
    }
}
