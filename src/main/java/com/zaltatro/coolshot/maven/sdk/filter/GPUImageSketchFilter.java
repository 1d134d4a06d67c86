/*
 * Draws a pencil-sketch look by computing a Sobel gradient over the 3×3 neighbourhood and
 * inverting its magnitude. Only the red channel of each neighbour is read, and the centre texel is
 * not sampled. The eight neighbour coordinates arrive as varyings, and the shader text is passed
 * to the superclass constructor.
 */
package com.zaltatro.coolshot.maven.sdk.filter;

/**
 * 素描
 */
public class GPUImageSketchFilter extends GPUImage3x3TextureSamplingFilter {
    /**
     * Hands the fragment source to the 3×3-sampling parent, which loads it.
     */
    public GPUImageSketchFilter() {
        super(SKETCH_FRAGMENT_SHADER);
    }

    /**
     * h compares the bottom row with the top row and v the right column with the left, both with
     * centre weights of 2. The output is 1 - length(h, v) in grey. A flat area gives h = v = 0 and
     * white. A sharp step from red 0 on the top row to 1 on the bottom gives h = 4 and mag = -3,
     * which shows as black.
     */
    public static final String SKETCH_FRAGMENT_SHADER = "" +
            "precision mediump float;\n"+
            "\n"+
            "varying vec2 v_coordinate;\n"+
            "varying vec2 v_leftTextureCoordinate;\n"+
            "varying vec2 v_rightTextureCoordinate;\n"+
            "\n"+
            "varying vec2 v_topTextureCoordinate;\n"+
            "varying vec2 v_topLeftTextureCoordinate;\n"+
            "varying vec2 v_topRightTextureCoordinate;\n"+
            "\n"+
            "varying vec2 v_bottomTextureCoordinate;\n"+
            "varying vec2 v_bottomLeftTextureCoordinate;\n"+
            "varying vec2 v_bottomRightTextureCoordinate;\n"+
            "\n"+
            "uniform sampler2D u_texture;\n"+
            "\n"+
            "void main()\n"+
            "{\n"+
            "float bottomLeftIntensity = texture2D(u_texture, v_bottomLeftTextureCoordinate).r;\n"+
            "float topRightIntensity = texture2D(u_texture, v_topRightTextureCoordinate).r;\n"+
            "float topLeftIntensity = texture2D(u_texture, v_topLeftTextureCoordinate).r;\n"+
            "float bottomRightIntensity = texture2D(u_texture, v_bottomRightTextureCoordinate).r;\n"+
            "float leftIntensity = texture2D(u_texture, v_leftTextureCoordinate).r;\n"+
            "float rightIntensity = texture2D(u_texture, v_rightTextureCoordinate).r;\n"+
            "float bottomIntensity = texture2D(u_texture, v_bottomTextureCoordinate).r;\n"+
            "float topIntensity = texture2D(u_texture, v_topTextureCoordinate).r;\n"+
            "float h = -topLeftIntensity - 2.0 * topIntensity - topRightIntensity + bottomLeftIntensity + 2.0 * bottomIntensity + bottomRightIntensity;\n"+
            "float v = -bottomLeftIntensity - 2.0 * leftIntensity - topLeftIntensity + bottomRightIntensity + 2.0 * rightIntensity + topRightIntensity;\n"+
            "\n"+
            "float mag = 1.0 - length(vec2(h, v));\n"+
            "\n"+
            "gl_FragColor = vec4(vec3(mag), 1.0);\n"+
            "}\n";
}
