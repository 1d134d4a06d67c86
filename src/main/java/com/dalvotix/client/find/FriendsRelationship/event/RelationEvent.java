/*
 * Event with an int type; the adapter posts type 2 once all users are followed.
 */
package com.dalvotix.client.find.FriendsRelationship.event;

public class RelationEvent {
    public int type;
    public RelationEvent(int type) {
        this.type = type;
    }
}
