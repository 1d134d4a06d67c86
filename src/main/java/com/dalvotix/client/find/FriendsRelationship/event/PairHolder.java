/*
 * Mutable pair of public ints; only value is set, extra starts at zero.
 */
package com.dalvotix.client.find.FriendsRelationship.event;

public class PairHolder {
    public int value;
    public int extra;

    public PairHolder(int value) {
        this.value = value;
    }
}
