/*
 * Holds the four edges of a rectangle as public mutable ints, set by the constructor.
 */
package com.dalvotix.client.find.FriendsRelationship.event;

public class Bounds {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public Bounds(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
