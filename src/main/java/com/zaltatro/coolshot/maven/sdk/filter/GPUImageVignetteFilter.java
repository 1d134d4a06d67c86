/*
 * Blends each pixel toward a vignette color in step with its distance from a center point, using a
 * GLSL fragment shader paired with the base vertex shader. initHandles registers four float
 * uniform handles for the center, color and start and end radii, and initParams then gives them
 * defaults. Each handle key is the name of a uniform declared in the shader.
 */
package com.zaltatro.coolshot.maven.sdk.filter;

import java.util.HashMap;

public class GPUImageVignetteFilter extends CYImageFilter {
    /**
     * smoothstep(u_vignetteStart, u_vignetteEnd, d) sets how far the pixel is mixed toward
     * u_vignetteColor, and alpha is always 1. With the defaults the center (d=0) keeps its color.
     * A corner at d≈0.707 gives t=(0.707-0.3)/0.45≈0.90 and smoothstep≈0.97, which is almost fully
     * black.
     */
    public static final String VIGNETTING_FRAGMENT_SHADER = " uniform sampler2D u_texture;\n" +
            " varying highp vec2 v_coordinate;\n" +
            " \n" +
            " uniform lowp vec2 u_vignetteCenter;\n" +
            " uniform lowp vec3 u_vignetteColor;\n" +
            " uniform highp float u_vignetteStart;\n" +
            " uniform highp float u_vignetteEnd;\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     /*\n" +
            "     lowp vec3 rgb = texture2D(u_texture, v_coordinate).rgb;\n" +
            "     lowp float d = distance(v_coordinate, vec2(0.5,0.5));\n" +
            "     rgb *= (1.0 - smoothstep(u_vignetteStart, u_vignetteEnd, d));\n" +
            "     gl_FragColor = vec4(vec3(rgb),1.0);\n" +
            "      */\n" +
            "     \n" +
            "     lowp vec3 rgb = texture2D(u_texture, v_coordinate).rgb;\n" +
            "     lowp float d = distance(v_coordinate, vec2(u_vignetteCenter.x, u_vignetteCenter.y));\n" +
            "     lowp float percent = smoothstep(u_vignetteStart, u_vignetteEnd, d);\n" +
            "     gl_FragColor = vec4(mix(rgb.x, u_vignetteColor.x, percent), mix(rgb.y, u_vignetteColor.y, percent), mix(rgb.z, u_vignetteColor.z, percent), 1.0);\n" +
            " }";

    @Override
    int onLoadProgram() {
        return GLHelper.glLoadProgram(GLConfig.VERT_BASE, VIGNETTING_FRAGMENT_SHADER);
    }

    @Override
    void initHandles(HashMap<String, ProgramHandle> handles) {
        // The base class registers its handles first, and the four vignette uniforms are added
        // next to them under their shader names.
        super.initHandles(handles);
        handles.put("u_vignetteCenter", ProgramHandle.getFUniform());
        handles.put("u_vignetteColor", ProgramHandle.getFUniform());
        handles.put("u_vignetteStart", ProgramHandle.getFUniform());
        handles.put("u_vignetteEnd", ProgramHandle.getFUniform());
    }

    @Override
    void initParams() {
        // The base defaults are set first. The casts below hold because initHandles registered
        // these keys as float uniform handles.
        super.initParams();
        ((ProgramHandle.UniformFHandle) getHandle("u_vignetteCenter")).setValue(new float[]{0.5f, 0.5f});
        ((ProgramHandle.UniformFHandle) getHandle("u_vignetteColor")).setValue(new float[]{0.0f, 0.0f, 0.0f});
        ((ProgramHandle.UniformFHandle) getHandle("u_vignetteStart")).setValue(new float[]{0.3f});
        ((ProgramHandle.UniformFHandle) getHandle("u_vignetteEnd")).setValue(new float[]{0.75f});
    }
}
