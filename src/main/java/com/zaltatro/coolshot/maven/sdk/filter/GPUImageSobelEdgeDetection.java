/*
 * Detects edges with the Sobel operator on the red channel of the 3×3 neighbourhood and outputs
 * the gradient magnitude in grey, so flat areas are black and edges are bright. It uses the same
 * kernel as the sketch filter without the inversion. The parent class receives the shader text
 * through its constructor.
 */
package com.zaltatro.coolshot.maven.sdk.filter;

/**
 * sobel边缘检测
 */
public class GPUImageSobelEdgeDetection extends GPUImage3x3TextureSamplingFilter {

    /**
     * Passes the fragment source to the 3×3-sampling parent.
     */
    public GPUImageSobelEdgeDetection() {
        super(SOBEL_EDGE_DETECTION);
    }

    /**
     * The gradient is length(h, v). A left column at red 0.4 and a right column at 0.5 give v =
     * 0.1 + 0.2 + 0.1 = 0.4 and h = 0, so the grey is 0.4. A full 0-to-1 step gives v = 4, and the
     * largest possible value is √32 ≈ 5.66, both showing as white.
     */
    public static final String SOBEL_EDGE_DETECTION = "" +
            "precision mediump float;\n\n" +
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
            "void main()\n" +
            "{\n" +
            "    float bottomLeftIntensity = texture2D(u_texture, v_bottomLeftTextureCoordinate).r;\n" +
            "    float topRightIntensity = texture2D(u_texture, v_topRightTextureCoordinate).r;\n" +
            "    float topLeftIntensity = texture2D(u_texture, v_topLeftTextureCoordinate).r;\n" +
            "    float bottomRightIntensity = texture2D(u_texture, v_bottomRightTextureCoordinate).r;\n" +
            "    float leftIntensity = texture2D(u_texture, v_leftTextureCoordinate).r;\n" +
            "    float rightIntensity = texture2D(u_texture, v_rightTextureCoordinate).r;\n" +
            "    float bottomIntensity = texture2D(u_texture, v_bottomTextureCoordinate).r;\n" +
            "    float topIntensity = texture2D(u_texture, v_topTextureCoordinate).r;\n" +
            "    float h = -topLeftIntensity - 2.0 * topIntensity - topRightIntensity + bottomLeftIntensity + 2.0 * bottomIntensity + bottomRightIntensity;\n" +
            "    float v = -bottomLeftIntensity - 2.0 * leftIntensity - topLeftIntensity + bottomRightIntensity + 2.0 * rightIntensity + topRightIntensity;\n" +
            "\n" +
            "    float mag = length(vec2(h, v));\n" +
            "\n" +
            "    gl_FragColor = vec4(vec3(mag), 1.0);\n" +
            "}";
}
