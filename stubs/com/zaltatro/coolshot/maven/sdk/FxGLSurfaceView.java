// Stands in for the coolshot GL SDK's GL surface view (its own EGL thread); no GL thread runs here, so nothing is rendered and queued GL work is dropped.
package com.zaltatro.coolshot.maven.sdk;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class FxGLSurfaceView extends SurfaceView {

    public FxGLSurfaceView(Context context) {
        super(context);
    }

    public FxGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEGLContextClientVersion(int version) {
    }

    public void setEGLConfigChooser(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize) {
    }

    public void setPreserveEGLContextOnPause(boolean preserveOnPause) {
    }

    public void setRenderer(GLSurfaceView.Renderer renderer) {
    }

    public void setRenderMode(int renderMode) {
    }

    public void requestRender() {
    }

    public void queueEvent(Runnable runnable) {
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
