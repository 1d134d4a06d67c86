// Stands in for the coolshot GL SDK's encoder GL thread (an EGL context bound to the encoder's surface); no thread runs here, so posted tasks are dropped.
package com.zaltatro.coolshot.maven.sdk;

import android.opengl.EGLContext;
import android.view.Surface;

public class EncodeGlThread {

    public void setSharedContext(EGLContext context) {
    }

    public void setSurface(Surface surface) {
    }

    public void postTask(Runnable task) {
    }

    public void removeTask(Runnable task) {
    }

    public void swapBuffers() {
    }

    public void quit() {
    }
}
