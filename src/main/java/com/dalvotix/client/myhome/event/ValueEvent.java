/*
 * Holds one int value through a getter and setter, and it starts at 0.
 */
package com.dalvotix.client.myhome.event;

public class ValueEvent {
    private int value;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
