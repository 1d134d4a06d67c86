/*
 * Mutable public int box whose value starts at zero.
 */
package com.dalvotix.client.find.FriendsRelationship.event;

public class CountHolder {
    public int value;

    public CountHolder() {
    }
}
