/*
 * Draws the camera's OES texture with the same beauty shader, uniforms and defaults as the 2D
 * beauty filter, and picks texture coordinates by camera facing. changeCameraId stores the id and
 * swaps the a_coordinate array between the front and back tables. The step offset is set at
 * creation from the render size, and beauty is toggled through u_has_beauty.
 */
package com.zaltatro.coolshot.maven.sdk.filter;

import android.content.res.Resources;
import android.hardware.Camera;

import com.zaltatro.coolshot.config.AppContext;

import java.util.HashMap;

public class CYCameraFilter extends CYOesImageFilter {

    public CYCameraFilter(){}

    private int mCameraId;

    /**
     * Ids other than front or back are still stored but leave the current coordinates unchanged.
     * The a_coordinate handle must already exist, since it is cast without a null check.
     */
    public void changeCameraId(int id) {
        this.mCameraId = id;
        ProgramHandle.AttributeFPHandle handle = (ProgramHandle.AttributeFPHandle) getHandle("a_coordinate");
        if (id == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            handle.setValue(GLHelper.CAMERA_FRONT_COORDINATE);
        } else if (id == Camera.CameraInfo.CAMERA_FACING_BACK) {
            handle.setValue(GLHelper.CAMERA_BACK_COORDINATE);
        }
    }



    @Override
    protected void onRendererSizeChange(boolean created, int width, int height) {
        super.onRendererSizeChange(created, width, height);
        // Two texels per axis, e.g. width 1080 gives 2/1080 ≈ 0.00185.
        if (created) {
            ProgramHandle.UniformFHandle handle = (ProgramHandle.UniformFHandle) getHandle("u_singleStepOffset");
            float[] params = {2f / getRenderWidth(), 2f / getRenderHeight()};
            handle.setValue(params);
        }
    }


    @Override
    void initHandles(HashMap<String, ProgramHandle> handles) {
        super.initHandles(handles);
        handles.put("u_singleStepOffset", ProgramHandle.getFUniform());
        handles.put("u_params", ProgramHandle.getFUniform());
        handles.put("u_brightness", ProgramHandle.getFUniform());
        handles.put("u_has_beauty", ProgramHandle.getIUniform());
    }

    /**
     * Defaults: brightness 0, the four u_params values, and beauty on.
     */
    @Override
    void initParams() {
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

    /**
     * Public copy constructor; copying is delegated entirely to the OES base.
     */
    public CYCameraFilter(CYCameraFilter filter) {
        super(filter);
    }

    /**
     * Returns the last id passed to changeCameraId, or 0 if it was never called.
     */
    public final int getCameraId() {
        return mCameraId;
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

    @Override
    int onLoadProgram() {
        Resources res = AppContext.getInstance().getResources();
        String fragCode = GLHelper.glLoadShaderRes(res, "cy_mv_live_beauty_filter_frag.glsl");
        return GLHelper.glLoadProgram(GLConfig.VERT_BASE, fragCode);
    }
}
