// Stands in for the short-video SDK's EGL layer (not served): the EGL context the GL view works in; EGL_NO_CONTEXT_WRAPPER means none.
package com.zaltatro.shortvideo.media.gles.core;

public class EglContextWrapper {
    public static final EglContextWrapper EGL_NO_CONTEXT_WRAPPER = new EglContextWrapper();
}
