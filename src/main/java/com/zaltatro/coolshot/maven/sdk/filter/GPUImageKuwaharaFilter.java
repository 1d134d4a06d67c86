/*
 * Builds a Kuwahara-style smoothing shader as a string at construction time and compiles it
 * against the base vertex shader. For each pixel it samples four square regions of
 * (radius+1)×(radius+1) texels, one on each diagonal side, and the regions share the centre row
 * and column. It computes each region's mean colour and its variance summed over RGB, then outputs
 * the mean of the region with the lowest variance. The Java loops unroll the sample offsets into
 * the source text, so the radius is fixed when the object is built. The same radius is sent as
 * u_radius, which the shader uses only to compute the sample count n.
 */
package com.zaltatro.coolshot.maven.sdk.filter;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Locale;

/**
 * kuwahara滤镜
 */
public class GPUImageKuwaharaFilter extends CYImageFilter {

    /**
     * Radius uploaded as u_radius in initParams; it must match the radius the loops unrolled,
     * otherwise n would not equal the number of samples summed per region.
     */
    private int mRadius;

    /**
     * Default radius 3 gives each region 4×4 = 16 samples, so 64 texture reads per pixel.
     */
    public GPUImageKuwaharaFilter() {
        this(3);
    }

    /**
     * Constructor: the sampling cost grows as 4·(radius+1)², e.g. radius 5 gives 144 reads per
     * pixel, and negative radius makes every loop empty so n divides empty sums.
     */
    @SuppressLint("DefaultLocale")
    public GPUImageKuwaharaFilter(int radius) {
        super();
        StringBuilder buffer = new StringBuilder();
        // Shader header: m0..m3 accumulate colour sums and s0..s3 squared-colour sums for the four
        // regions; c holds the current sample.
        buffer.append("varying highp vec2 v_coordinate;")
                .append("uniform sampler2D u_texture;")
                .append("uniform int u_radius;")
                .append("precision highp float;")
                .append("const vec2 src_size = vec2 (1.0 / 768.0, 1.0 / 1024.0);")
                .append("void main (void) {")
                .append("vec2 uv = v_coordinate;")
                .append("float n = float((u_radius + 1) * (u_radius + 1));")
                .append("vec3 m0 = vec3(0.0); vec3 m1 = vec3(0.0); vec3 m2 = vec3(0.0); vec3 m3 = vec3(0.0);")
                .append("vec3 s0 = vec3(0.0); vec3 s1 = vec3(0.0); vec3 s2 = vec3(0.0); vec3 s3 = vec3(0.0);")
                .append("vec3 c;");

        // Region 0 takes offsets i, j from -radius to 0; radius 1 gives (-1,-1), (0,-1), (-1,0)
        // and (0,0).
        for (int j = -radius; j <= 0; ++j) {
            for (int i = -radius; i <= 0; ++i) {
                // Locale.US keeps %d as ASCII digits with a minus sign, since some default locales
                // would format numbers with other digits that GLSL cannot parse.
                buffer.append(String.format(Locale.US, "c = texture2D(u_texture, uv + vec2(%d,%d) * src_size).rgb;", i, j));
                buffer.append("m0 += c;");
                buffer.append("s0 += c * c;");
            }
        }

        // Region 1 has x from 0 to +radius and y from -radius to 0.
        for (int j = -radius; j <= 0; ++j) {
            for (int i = 0; i <= radius; ++i) {
                buffer.append(String.format(Locale.US, "c = texture2D(u_texture, uv + vec2(%d,%d) * src_size).rgb;", i, j));
                buffer.append("m1 += c;");
                buffer.append("s1 += c * c;");
            }
        }

        // Region 2 has both offsets from 0 to +radius.
        for (int j = 0; j <= radius; ++j) {
            for (int i = 0; i <= radius; ++i) {
                buffer.append(String.format(Locale.US, "c = texture2D(u_texture, uv + vec2(%d,%d) * src_size).rgb;", i, j));
                buffer.append("m2 += c;");
                buffer.append("s2 += c * c;");
            }
        }

        // Region 3 has x from -radius to 0 and y from 0 to +radius.
        for (int j = 0; j <= radius; ++j) {
            for (int i = -radius; i <= 0; ++i) {
                buffer.append(String.format(Locale.US, "c = texture2D(u_texture, uv + vec2(%d,%d) * src_size).rgb;", i, j));
                buffer.append("m3 += c;");
                buffer.append("s3 += c * c;");
            }
        }

        // Variance is E[c²] - mean², and abs hides small negative results from float rounding.
        // Channel values in [0,1] give at most 0.25 per channel and 0.75 summed, below the
        // starting 1e+2, so region 0 always writes gl_FragColor. The strict < lets an earlier
        // region win ties.
        buffer.append("float min_sigma2 = 1e+2;")
                .append("m0 /= n;")
                .append("s0 = abs(s0 / n - m0 * m0);")
                .append("float sigma2 = s0.r + s0.g + s0.b;")
                .append("if (sigma2 < min_sigma2) {")
                .append("min_sigma2 = sigma2;")
                .append("gl_FragColor = vec4(m0, 1.0);")
                .append("}")
                .append("m1 /= n;")
                .append("s1 = abs(s1 / n - m1 * m1);")
                .append("sigma2 = s1.r + s1.g + s1.b;")
                .append("if (sigma2 < min_sigma2) {")
                .append("min_sigma2 = sigma2;")
                .append("gl_FragColor = vec4(m1, 1.0);")
                .append("}")
                .append("m2 /= n;")
                .append("s2 = abs(s2 / n - m2 * m2);")
                .append("sigma2 = s2.r + s2.g + s2.b;")
                .append("if (sigma2 < min_sigma2) {")
                .append("min_sigma2 = sigma2;")
                .append("gl_FragColor = vec4(m2, 1.0);")
                .append("}")
                .append("m3 /= n;")
                .append("s3 = abs(s3 / n - m3 * m3);")
                .append("sigma2 = s3.r + s3.g + s3.b;")
                .append("if (sigma2 < min_sigma2) {")
                .append("min_sigma2 = sigma2;")
                .append("gl_FragColor = vec4(m3, 1.0);")
                .append("}")
                .append("}");
        // Kept per instance because the text depends on the constructor's radius.
        SHADER = buffer.toString();

        mRadius = radius;
    }

    @Override
    int onLoadProgram() {
        // Compiles the generated fragment source with the shared base vertex shader.
        return GLHelper.glLoadProgram(GLConfig.VERT_BASE, SHADER);
    }

    @Override
    void initHandles(HashMap<String, ProgramHandle> handles) {
        super.initHandles(handles);
        // Registers the int uniform under its shader name so initParams can fetch it with
        // getHandle.
        handles.put("u_radius", ProgramHandle.getIUniform());
    }

    @Override
    void initParams() {
        // The parent's parameters are set first; then u_radius receives mRadius.
        super.initParams();
        ((ProgramHandle.UniformIHandle)getHandle("u_radius")).setValue(new int[]{mRadius});
    }

    public final String SHADER;
}
