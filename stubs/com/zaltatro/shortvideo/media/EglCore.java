// Stands in for the short-video SDK's EGL core (not served): an offscreen EGL surface sharing the preview's context. With no GL renderer here it makes no context and no surface.
package com.zaltatro.shortvideo.media;

import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLSurface;

public class EglCore {
    public EglCore(EGLContext sharedContext, int flags) {
    }

    public EGLSurface createOffscreenSurface(int width, int height) {
        return EGL14.EGL_NO_SURFACE;
    }

    public void makeCurrent(EGLSurface surface) {
    }

    public void release() {
    }
}
