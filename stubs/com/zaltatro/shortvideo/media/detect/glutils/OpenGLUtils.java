// Stands in for the short-video SDK's face-detect GL helpers (not served): a new texture name from the platform's GLES20.
package com.zaltatro.shortvideo.media.detect.glutils;

import android.opengl.GLES20;

public class OpenGLUtils {
    public static int genTexture() {
        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        return tex[0];
    }
}
