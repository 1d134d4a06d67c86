/*
 * Mutable int box whose public value field callers can read and change in place.
 */
package com.dalvotix.client.drama.entity;

public class IntWrapper {
    public int value;

    public IntWrapper(int value) {
        this.value = value;
    }
}
