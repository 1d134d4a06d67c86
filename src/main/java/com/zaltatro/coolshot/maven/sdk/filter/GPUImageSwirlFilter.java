/*
 * Swirls the image by rotating texture coordinates around a centre point. The rotation angle is
 * largest at the centre and falls off quadratically to zero at a radius. Pixels outside the radius
 * are sampled unchanged. The centre, radius and angle are uniforms set to fixed defaults in
 * initParams, after initHandles has registered their handles.
 */
package com.zaltatro.coolshot.maven.sdk.filter;

import java.util.HashMap;

public class GPUImageSwirlFilter extends CYImageFilter {
    @Override
    int onLoadProgram() {
        return GLHelper.glLoadProgram(GLConfig.VERT_BASE, SWIRL_FRAGMENT_SHADER);
    }

    @Override
    void initHandles(HashMap<String, ProgramHandle> handles) {
        super.initHandles(handles);
        // Float uniforms keyed by their shader names; initParams looks them up by these same
        // names.
        handles.put("u_center", ProgramHandle.getFUniform());
        handles.put("u_radius", ProgramHandle.getFUniform());
        handles.put("u_angle", ProgramHandle.getFUniform());
    }

    @Override
    void initParams() {
        // Defaults: centre (0.5, 0.5), radius 0.5 and angle 1, all in texture units. Because
        // distance is measured in texture space, a non-square image gets an elliptical swirl
        // region.
        super.initParams();
        ((ProgramHandle.UniformFHandle)getHandle("u_center")).setValue(new float[]{0.5f, 0.5f});
        ((ProgramHandle.UniformFHandle)getHandle("u_radius")).setValue(new float[]{0.5f});
        ((ProgramHandle.UniformFHandle)getHandle("u_angle")).setValue(new float[]{1.0f});
    }

    /**
     * percent is 1 at the centre and 0 at the radius, and theta = percent² × angle × 8. With the
     * defaults, a point at distance 0.25 gets percent 0.5 and theta = 0.25 × 8 = 2 radians. The
     * coordinate is shifted to the centre, rotated by (x·c - y·s, x·s + y·c), then shifted back.
     */
    public static final String SWIRL_FRAGMENT_SHADER = "" +
            "varying highp vec2 v_coordinate;\n" +
            "\n" +
            "uniform sampler2D u_texture;\n" +
            "\n" +
            "uniform highp vec2 u_center;\n" +
            "uniform highp float u_radius;\n" +
            "uniform highp float u_angle;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "highp vec2 textureCoordinateToUse = v_coordinate;\n" +
            "highp float dist = distance(u_center, v_coordinate);\n" +
            "if (dist < u_radius)\n" +
            "{\n" +
            "textureCoordinateToUse -= u_center;\n" +
            "highp float percent = (u_radius - dist) / u_radius;\n" +
            "highp float theta = percent * percent * u_angle * 8.0;\n" +
            "highp float s = sin(theta);\n" +
            "highp float c = cos(theta);\n" +
            "textureCoordinateToUse = vec2(dot(textureCoordinateToUse, vec2(c, -s)), dot(textureCoordinateToUse, vec2(s, c)));\n" +
            "textureCoordinateToUse += u_center;\n" +
            "}\n" +
            "\n" +
            "gl_FragColor = texture2D(u_texture, textureCoordinateToUse );\n" +
            "\n" +
            "}\n";
}
