// Stands in for the coolshot GL SDK's 3x3 texture-sampling filter base (a GPUImage port); it holds the fragment shader of its subclass and draws nothing here.
package com.zaltatro.coolshot.maven.sdk.filter;

public class GPUImage3x3TextureSamplingFilter extends CYImageFilter {

    protected final String fragmentShader;

    public GPUImage3x3TextureSamplingFilter(String fragmentShader) {
        super();
        this.fragmentShader = fragmentShader;
    }
}
