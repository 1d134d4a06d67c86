// Stands in for the mixer's GL renderer that draws a decoded frame texture through a transform matrix; it draws nothing here.
package com.zaltatro.coolshot.sourcemix.gl;

public class TextureFilter {

    public void init() {
    }

    public void setOutputSize(int width, int height) {
    }

    public void setTransformMatrix(float[] matrix) {
    }

    public void setVertices(float[] vertices) {
    }

    public void draw(int texture) {
    }

    public void release() {
    }
}
