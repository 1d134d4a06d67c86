/*
 * Contract for receiving a size, a radius with two coordinates, and rectangle edges.
 */
package com.dalvotix.client.loadimage;

public interface CornerRadiusSetter {

  void setSize(float width, float height);

  void setRadius(float radius, float x, float y);

  void setRectangle(float left, float top, float right, float bottom);

}
