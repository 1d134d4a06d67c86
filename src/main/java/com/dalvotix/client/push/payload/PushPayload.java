/*
 * Pairs an int value with an optional int extra, which stays 0 when the one-argument constructor
 * is used.
 */
package com.dalvotix.client.push.payload;

public class PushPayload {
    public int value;
    public int extra;

    public PushPayload(int value) {
        this.value = value;
    }

    public PushPayload(int value, int extra) {
        this.value = value;
        this.extra = extra;
    }
}
