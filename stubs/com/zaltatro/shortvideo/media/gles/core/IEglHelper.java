// Stands in for the short-video SDK's EGL layer (not served): what the GL view asks of its EGL helper.
package com.zaltatro.shortvideo.media.gles.core;

import android.view.Surface;

public interface IEglHelper {
    EglContextWrapper start(EglContextWrapper eglContext);

    void createSurface(Surface surface);

    void makeCurrent();

    void makeNoSurface();

    int swap();

    void destroySurface();

    void finish();
}
