/*
 * Holds one int set at construction and exposes it through getValue.
 */
package com.dalvotix.client.vlog.selectMusic;

public class ValueHolder {

    public ValueHolder(int value) {
        this.value = value;
    }

    private int value;

    public int getValue() {
        return value;
    }

}
