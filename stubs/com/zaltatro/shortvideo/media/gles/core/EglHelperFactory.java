// Stands in for the short-video SDK's EGL layer (not served): makes the GL view's EGL helper. With no GL renderer here the helper gets no context (start answers EGL_NO_CONTEXT_WRAPPER), makes no surface and swaps nothing.
package com.zaltatro.shortvideo.media.gles.core;

import android.view.Surface;

import javax.microedition.khronos.egl.EGL10;

public class EglHelperFactory {
    public static IEglHelper create(GLBuilder.EGLConfigChooser configChooser,
                                    GLBuilder.EGLContextFactory contextFactory,
                                    GLBuilder.EGLWindowSurfaceFactory surfaceFactory) {
        return new IEglHelper() {
            @Override
            public EglContextWrapper start(EglContextWrapper eglContext) {
                return EglContextWrapper.EGL_NO_CONTEXT_WRAPPER;
            }

            @Override
            public void createSurface(Surface surface) {
            }

            @Override
            public void makeCurrent() {
            }

            @Override
            public void makeNoSurface() {
            }

            @Override
            public int swap() {
                return EGL10.EGL_BAD_SURFACE;
            }

            @Override
            public void destroySurface() {
            }

            @Override
            public void finish() {
            }
        };
    }
}
