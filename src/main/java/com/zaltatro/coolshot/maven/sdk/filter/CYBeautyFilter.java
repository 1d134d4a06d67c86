/*
 * Runs a beauty fragment shader loaded from an app resource over a 2D texture, with the shared
 * base vertex shader. It registers three float uniforms and one int uniform on top of the
 * inherited handles and gives them defaults in initParams. The step-offset uniform is set once the
 * render size is known. u_has_beauty is switched between 1 and 0 to turn the effect on or off, and
 * filterClone builds copies through the private copy constructor.
 */
package com.zaltatro.coolshot.maven.sdk.filter;

import android.content.res.Resources;

import com.zaltatro.coolshot.config.AppContext;

import java.util.HashMap;

public class CYBeautyFilter extends CYImageFilter {

    @Override
    void initHandles(HashMap<String, ProgramHandle> handles) {
        super.initHandles(handles);
        handles.put("u_singleStepOffset", ProgramHandle.getFUniform());
        handles.put("u_params", ProgramHandle.getFUniform());
        handles.put("u_brightness", ProgramHandle.getFUniform());
        handles.put("u_has_beauty", ProgramHandle.getIUniform());
    }

    @Override
    void initParams() {
        // Defaults: brightness 0, the four u_params values as given, and beauty on (1); openBeauty
        // and closeBeauty can change the last one later.
        super.initParams();
        {
            ProgramHandle.UniformFHandle handle = (ProgramHandle.UniformFHandle) getHandle("u_brightness");
            float[] brightness = {
                    0f
            };
            handle.setValue(brightness);
        }
        {
            ProgramHandle.UniformFHandle handle = (ProgramHandle.UniformFHandle) getHandle("u_params");
            float[] matrix = {0.7f, 0.85f, 0.1f, 0.1f};
            handle.setValue(matrix);
        }
        {
            ProgramHandle.UniformIHandle handle = (ProgramHandle.UniformIHandle) getHandle("u_has_beauty");
            int[] matrix = {1};
            handle.setValue(matrix);
        }
    }

    public CYBeautyFilter() {

    }

    public void openBeauty() {
        ProgramHandle.UniformIHandle handle = (ProgramHandle.UniformIHandle) getHandle("u_has_beauty");
        int[] matrix = {1};
        handle.setValue(matrix);
    }

    public void closeBeauty() {
        ProgramHandle.UniformIHandle handle = (ProgramHandle.UniformIHandle) getHandle("u_has_beauty");
        int[] matrix = {0};
        handle.setValue(matrix);
    }

    /**
     * Reachable only through filterClone, so clones keep the runtime type.
     */
    private CYBeautyFilter(CYBeautyFilter filter) {
        super(filter);
    }

    @Override
    int onLoadProgram() {
        Resources res = AppContext.getInstance().getResources();
        String fragCode = GLHelper.glLoadShaderRes(res, "cy_mv_live_beauty_filter_frag.glsl");
        return GLHelper.glLoadProgram(GLConfig.VERT_BASE, fragCode);
    }

    @Override
    protected void onRendererSizeChange(boolean created, int width, int height) {
        super.onRendererSizeChange(created, width, height);
        // Set only on first creation: two texels per axis in normalized units, e.g. a 720x1280
        // render gives {2/720, 2/1280} ≈ {0.00278, 0.00156}.
        if (created) {
            ProgramHandle.UniformFHandle handle = (ProgramHandle.UniformFHandle) getHandle("u_singleStepOffset");
            float[] params = {2f / getRenderWidth(), 2f / getRenderHeight()};
            handle.setValue(params);
        }
    }

    @Override
    public CYBeautyFilter filterClone() {
        return new CYBeautyFilter(this);
    }
}
