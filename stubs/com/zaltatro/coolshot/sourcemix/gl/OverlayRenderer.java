// Stands in for the mixer's GL renderer that draws an overlay bitmap texture; it draws nothing here.
package com.zaltatro.coolshot.sourcemix.gl;

public class OverlayRenderer {

    public void init() {
    }

    public void setOutputSize(int width, int height) {
    }

    public void draw(int texture) {
    }

    public void release() {
    }
}
