// Stands in for the short-video SDK's filter engine (not served): reads a texture back into an RGBA buffer. With no GL renderer here the buffer is left as it is.
package com.zaltatro.shortvideo.media.filter.costar;

import java.nio.ByteBuffer;

public class CostarTextureProcessRender {
    public void initGLResource(int width, int height) {
    }

    public void onDrawToTexture(int textureId, float[] vertex, float[] texCoord, ByteBuffer out) {
    }

    public void destroyGLResource() {
    }
}
