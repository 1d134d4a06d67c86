/*
 * Holds one mutable int in a public field, so callers can share and update it.
 */
package com.dalvotix.client.teenagers;

public class IntBox {

    public int value;

    public IntBox(int value) {
        this.value = value;
    }
}
