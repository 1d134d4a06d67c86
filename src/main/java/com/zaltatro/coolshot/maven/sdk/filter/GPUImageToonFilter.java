/*
 * Gives a cartoon look by combining posterized colour with black outlines. Each colour channel is
 * rounded to u_quantizationLevels steps. A Sobel gradient over the red channel of the 3×3
 * neighbourhood decides which pixels become outlines, and those turn black. Threshold and level
 * count are float uniforms registered in initHandles and filled in initParams.
 */
package com.zaltatro.coolshot.maven.sdk.filter;

import java.util.HashMap;

/**
 * TOON滤镜
 */
public class GPUImageToonFilter extends GPUImage3x3TextureSamplingFilter {

    /**
     * Passes the fragment source to the 3×3-sampling parent.
     */
    public GPUImageToonFilter() {
        super(TOON_FRAGMENT_SHADER);
    }

    @Override
    void initHandles(HashMap<String, ProgramHandle> handles) {
        super.initHandles(handles);
        // Both are float uniforms, so the level count is also uploaded as a float.
        handles.put("u_threshold", ProgramHandle.getFUniform());
        handles.put("u_quantizationLevels", ProgramHandle.getFUniform());
    }

    @Override
    void initParams() {
        // Threshold 0.2 blacks out any pixel whose gradient magnitude is 0.2 or more. With 10
        // levels, a channel of 0.37 becomes floor(3.7 + 0.5) / 10 = 0.4.
        super.initParams();
        ((ProgramHandle.UniformFHandle)getHandle("u_threshold")).setValue(new float[]{0.2f});
        ((ProgramHandle.UniformFHandle)getHandle("u_quantizationLevels")).setValue(new float[]{10.0f});
    }

    /**
     * step(u_threshold, mag) is 1 when mag >= u_threshold, so thresholdTest is 0 on edges and
     * multiplies the posterized colour to black there. Alpha comes from the centre texel, and
     * edges use the red channel only, so edges between colours of equal red draw no outline.
     */
    public static final String TOON_FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "\n" +
            "varying vec2 v_coordinate;\n" +
            "varying vec2 v_leftTextureCoordinate;\n" +
            "varying vec2 v_rightTextureCoordinate;\n" +
            "\n" +
            "varying vec2 v_topTextureCoordinate;\n" +
            "varying vec2 v_topLeftTextureCoordinate;\n" +
            "varying vec2 v_topRightTextureCoordinate;\n" +
            "\n" +
            "varying vec2 v_bottomTextureCoordinate;\n" +
            "varying vec2 v_bottomLeftTextureCoordinate;\n" +
            "varying vec2 v_bottomRightTextureCoordinate;\n" +
            "\n" +
            "uniform sampler2D u_texture;\n" +
            "\n" +
            "uniform highp float u_threshold;\n" +
            "uniform highp float u_quantizationLevels;\n" +
            "\n" +
            "const highp vec3 W = vec3(0.2125, 0.7154, 0.0721);\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "vec4 textureColor = texture2D(u_texture, v_coordinate);\n" +
            "\n" +
            "float bottomLeftIntensity = texture2D(u_texture, v_bottomLeftTextureCoordinate).r;\n" +
            "float topRightIntensity = texture2D(u_texture, v_topRightTextureCoordinate).r;\n" +
            "float topLeftIntensity = texture2D(u_texture, v_topLeftTextureCoordinate).r;\n" +
            "float bottomRightIntensity = texture2D(u_texture, v_bottomRightTextureCoordinate).r;\n" +
            "float leftIntensity = texture2D(u_texture, v_leftTextureCoordinate).r;\n" +
            "float rightIntensity = texture2D(u_texture, v_rightTextureCoordinate).r;\n" +
            "float bottomIntensity = texture2D(u_texture, v_bottomTextureCoordinate).r;\n" +
            "float topIntensity = texture2D(u_texture, v_topTextureCoordinate).r;\n" +
            "float h = -topLeftIntensity - 2.0 * topIntensity - topRightIntensity + bottomLeftIntensity + 2.0 * bottomIntensity + bottomRightIntensity;\n" +
            "float v = -bottomLeftIntensity - 2.0 * leftIntensity - topLeftIntensity + bottomRightIntensity + 2.0 * rightIntensity + topRightIntensity;\n" +
            "\n" +
            "float mag = length(vec2(h, v));\n" +
            "\n" +
            "vec3 posterizedImageColor = floor((textureColor.rgb * u_quantizationLevels) + 0.5) / u_quantizationLevels;\n" +
            "\n" +
            "float thresholdTest = 1.0 - step(u_threshold, mag);\n" +
            "\n" +
            "gl_FragColor = vec4(posterizedImageColor * thresholdTest, textureColor.a);\n" +
            "}\n";
}
