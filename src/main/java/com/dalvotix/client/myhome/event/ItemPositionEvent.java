/*
 * Holds a position and a count as ints, both 0 until set, and no range check ties the position to
 * the count.
 */
package com.dalvotix.client.myhome.event;

public class ItemPositionEvent {
    private int position;
    private int count;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
