/*
 * Carries one public int, vg, assigned by the only constructor.
 */
package com.dalvotix.client.myhome.entity;

public class PayEvent {

    public int vg;

    public PayEvent(int vg) {
        this.vg = vg;
    }
}
