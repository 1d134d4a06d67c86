/*
 * Mutable public int box whose value is set at construction.
 */
package com.dalvotix.client.find.FriendsRelationship.event;

public class IdHolder {
    public int value;

    public IdHolder(int value) {
        this.value = value;
    }
}
