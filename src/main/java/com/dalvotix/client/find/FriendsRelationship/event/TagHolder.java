/*
 * Mutable public int box whose value is set at construction.
 */
package com.dalvotix.client.find.FriendsRelationship.event;

public class TagHolder {
    public int value;

    public TagHolder(int value) {
        this.value = value;
    }
}
