/*
 * EventBus event with a type and a reward amount; amount stays 0 unless set.
 */
package com.dalvotix.client.find.FriendsRelationship.event;

public class InviteRewardEvent {
    public int type;
    public int amount;

    public InviteRewardEvent(int type) {
        super();
        this.type = type;
    }
}
