/*
 * Mutable public int box filled from the constructor argument.
 */
package com.dalvotix.client.find.FriendsRelationship.event;

public class IntHolder {
    public int value;

    public IntHolder(int i) {
        value = i;
    }
}
