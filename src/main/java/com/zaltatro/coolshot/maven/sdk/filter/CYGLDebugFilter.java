/*
 * Draws a debug fragment shader over a full-frame quad. Positions are fixed to the frame quad in
 * initParams, and drawing sets its own viewport at this filter's offset and render size before
 * drawing a four-vertex triangle strip.
 */
package com.zaltatro.coolshot.maven.sdk.filter;

import android.content.res.Resources;
import android.opengl.GLES20;

import com.zaltatro.coolshot.config.AppContext;

public class CYGLDebugFilter extends CYImageFilter {
    @Override
    void initParams() {
        super.initParams();
        ProgramHandle.AttributeFPHandle handle = (ProgramHandle.AttributeFPHandle) getHandle("a_position");
        handle.setValue(GLHelper.FRAME_POSITION);
    }

    @Override
    int onLoadProgram() {
        Resources res = AppContext.getInstance().getResources();
        String fragCodes = GLHelper.glLoadShaderRes(res, "ShaderDebugger.glsl");
        return GLHelper.glLoadProgram(GLConfig.VERT_BASE, fragCodes);
    }

    @Override
    void onDrawArrays() {
        GLES20.glViewport(getX(), getY(), getRenderWidth(), getRenderHeight());
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }


}
