/*
 * Holds GL object names: a framebuffer at index 0, its texture at 1 and an optional renderbuffer
 * at 2, all deleted together by release.
 */
package com.zaltatro.coolshot.sourcemix.gl;

import android.opengl.GLES20;

public class FrameBufferHolder {

    private int[] ids;
    private int width = 0;
    private int height = 0;

    public void release() {
        if(ids != null){
            GLES20.glDeleteFramebuffers(1, ids, 0);
            GLES20.glDeleteTextures(1, ids, 1);
            if (ids[2] > 0)
                GLES20.glDeleteRenderbuffers(1, ids, 2);
            ids = null;
        }
    }
}
