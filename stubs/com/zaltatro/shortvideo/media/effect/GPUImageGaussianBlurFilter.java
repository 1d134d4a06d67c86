// Stands in for the short-video SDK's effect engine (not served): the Gaussian blur pass of the sharpen filter. With no GL renderer here it draws nothing into the bound framebuffer.
package com.zaltatro.shortvideo.media.effect;

public class GPUImageGaussianBlurFilter {
    public void init() {
    }

    public void render(int textureId, float texelWidth, float texelHeight) {
    }

    public void destroy() {
    }
}
