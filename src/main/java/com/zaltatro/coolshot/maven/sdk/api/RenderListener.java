/*
 * Adds an onFrame callback to the standard GLSurfaceView.Renderer interface.
 */
package com.zaltatro.coolshot.maven.sdk.api;

import android.opengl.GLSurfaceView;

public interface RenderListener extends GLSurfaceView.Renderer {

    void onFrame();

}
