/*
 * Pixelates the image by snapping each texture coordinate down to the corner of a block u_pixel
 * pixels wide and high and sampling there, so every pixel in a block takes one colour. Block size
 * in texture units is u_pixel times 1/width or 1/height. Those factors are set only on the first
 * size callback, while u_pixel is fixed at 1.3 in initParams.
 */
package com.zaltatro.coolshot.maven.sdk.filter;

import java.util.HashMap;

/**
 * 像素化
 */
public class GPUImagePixelationFilter extends CYImageFilter {

    @Override
    int onLoadProgram() {
        return GLHelper.glLoadProgram(GLConfig.VERT_BASE, PIXELATION_FRAGMENT_SHADER);
    }

    @Override
    void initHandles(HashMap<String, ProgramHandle> handles) {
        super.initHandles(handles);
        // Reciprocals of the render width and height, used to convert u_pixel from pixels to
        // texture units.
        handles.put("u_imageWidthFactor", ProgramHandle.getFUniform());
        handles.put("u_imageHeightFactor", ProgramHandle.getFUniform());
        handles.put("u_pixel", ProgramHandle.getFUniform());
    }

    @Override
    void initParams() {
        // Block size of 1.3 pixels, so output blocks alternate between covering one and two source
        // pixels.
        super.initParams();
        ((ProgramHandle.UniformFHandle)getHandle("u_pixel")).setValue(new float[]{1.3f});
    }

    @Override
    protected void onRendererSizeChange(boolean bInit, int width, int height) {
        super.onRendererSizeChange(bInit, width, height);
        // Only the initial size report sets the factors, so later size changes leave them as first
        // computed. Example: width 1000 gives 0.001; dx = 1.3 × 0.001 = 0.0013; uv.x 0.5 gives
        // floor(384.6) = 384 and coordinate 0.4992.
        if  (bInit) {
            ((ProgramHandle.UniformFHandle)getHandle("u_imageWidthFactor")).setValue(new float[]{1.0f / width});
            ((ProgramHandle.UniformFHandle)getHandle("u_imageHeightFactor")).setValue(new float[]{1.0f / height});
        }
    }

    /**
     * The sample is taken at the block's lower corner, not its centre, and alpha is forced to 1.
     */
    public static final String PIXELATION_FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "varying vec2 v_coordinate;\n" +
            "uniform float u_imageWidthFactor;\n" +
            "uniform float u_imageHeightFactor;\n" +
            "uniform sampler2D u_texture;\n" +
            "uniform float u_pixel;\n" +
            "void main()\n" +
            "{\n" +
            "  vec2 uv  = v_coordinate.xy;\n" +
            "  float dx = u_pixel * u_imageWidthFactor;\n" +
            "  float dy = u_pixel * u_imageHeightFactor;\n" +
            "  vec2 coord = vec2(dx * floor(uv.x / dx), dy * floor(uv.y / dy));\n" +
            "  vec3 tc = texture2D(u_texture, coord).xyz;\n" +
            "  gl_FragColor = vec4(tc, 1.0);\n" +
            "}";
}
