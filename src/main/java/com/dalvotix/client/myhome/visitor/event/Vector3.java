/*
 * Holds three float coordinates; the constructor always overwrites the -1 field defaults.
 */
package com.dalvotix.client.myhome.visitor.event;

public class Vector3 {
    public float x = -1;
    public float y = -1;
    public float z = -1;

    public Vector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
