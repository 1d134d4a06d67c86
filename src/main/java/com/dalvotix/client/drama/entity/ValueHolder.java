/*
 * Immutable int box: the value is set once in the constructor and only read afterwards.
 */
package com.dalvotix.client.drama.entity;

public class ValueHolder {
    private int value;

    public ValueHolder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
