// Stands in for the mixer's GL renderer that draws a viewport frame; it draws nothing here.
package com.zaltatro.coolshot.sourcemix.gl;

public class FrameRenderer {

    public void init() {
    }

    public void setOutputSize(int width, int height) {
    }

    public void draw(int texture) {
    }

    public void release() {
    }
}
