/*
 * Carries a single public count, which starts at 0.
 */
package com.dalvotix.client.find.FriendsRelationship.event;

public class CountEvent {

    public int count;
}
