// Stands in for the short-video SDK's filter engine (not served): draws a texture to the screen; with no GL renderer here it draws nothing.
package com.zaltatro.shortvideo.media.filter;

public class ImageInputRender {
    public void init() {
    }

    public void onDrawFrame(int textureId, int width, int height) {
    }
}
