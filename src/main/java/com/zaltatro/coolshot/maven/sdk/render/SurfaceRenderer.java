package com.zaltatro.coolshot.maven.sdk.render;

import android.opengl.GLSurfaceView;

/**
 * A GLSurfaceView renderer with an added onRelease callback.
 */
public interface SurfaceRenderer extends GLSurfaceView.Renderer {
    void onRelease();
}
