// Stands in for the coolshot GL SDK's two-pass dilation filter (a GPUImage port); it draws nothing here.
package com.zaltatro.coolshot.maven.sdk.filter;

public class GPUImageDilationFilter extends CYImageFilter {

    public GPUImageDilationFilter(boolean horizontal) {
        super();
    }

    public GPUImageDilationFilter(GPUImageDilationFilter source, boolean horizontal) {
        super(source);
    }
}
