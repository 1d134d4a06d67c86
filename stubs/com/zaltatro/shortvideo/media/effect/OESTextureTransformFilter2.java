// Stands in for the short-video SDK's effect engine (not served): copies the camera's OES texture into a 2D texture. With no GL renderer here the input texture is handed back as it is.
package com.zaltatro.shortvideo.media.effect;

public class OESTextureTransformFilter2 {
    public void init(int width, int height) {
    }

    public int processData(int textureId, float[] transformMatrix) {
        return textureId;
    }

    public void destroy() {
    }
}
