package com.dalvotix.client.myhome.visitor.model;

/**
 * Groups a horizontal scale, a vertical scale and a rotation. The constructor always overwrites
 * the -1 defaults of the fields.
 */
public class TransformParams {
    public float scaleX = -1;
    public float scaleY = -1;
    public float rotation = -1;

    public TransformParams(float scaleX, float scaleY, float rotation) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.rotation = rotation;
    }
}
