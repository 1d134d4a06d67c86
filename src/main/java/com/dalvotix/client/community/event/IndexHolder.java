/*
 * Wraps one int position, fixed at construction and readable only through a getter.
 */
package com.dalvotix.client.community.event;

public class IndexHolder {

    private int index = 0;

    public IndexHolder(int position) {
        this.index = position;
    }

    public int getIndex() {
        return index;
    }
}
