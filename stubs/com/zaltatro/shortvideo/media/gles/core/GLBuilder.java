// Stands in for the short-video SDK's EGL layer (not served): the config, context and window-surface choices handed to the EGL helper.
package com.zaltatro.shortvideo.media.gles.core;

public class GLBuilder {
    public interface EGLConfigChooser {
    }

    public interface EGLContextFactory {
    }

    public interface EGLWindowSurfaceFactory {
    }

    public static class SimpleEGLConfigChooser implements EGLConfigChooser {
        public final boolean withDepthBuffer;
        public final int contextClientVersion;

        public SimpleEGLConfigChooser(boolean withDepthBuffer, int contextClientVersion) {
            this.withDepthBuffer = withDepthBuffer;
            this.contextClientVersion = contextClientVersion;
        }
    }

    public static class DefaultContextFactory implements EGLContextFactory {
        public final int contextClientVersion;

        public DefaultContextFactory(int contextClientVersion) {
            this.contextClientVersion = contextClientVersion;
        }
    }

    public static class DefaultWindowSurfaceFactory implements EGLWindowSurfaceFactory {
    }
}
