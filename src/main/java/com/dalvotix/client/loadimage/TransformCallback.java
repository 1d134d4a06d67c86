/*
 * Receives scale, pan and rotate updates, as PinchZoomView does for its onScale calls.
 */
package com.dalvotix.client.loadimage;

public interface TransformCallback
{

    void onScale(float scale, float focusX, float focusY);


    void onPan(float dx, float dy);


    void onRotate(float degrees, float focusX, float focusY, float rotate);

}
