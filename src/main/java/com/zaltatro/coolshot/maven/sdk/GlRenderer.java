/*
 * Base GL renderer tied to a RenderView. The constructor asks the view for an OpenGL ES 2.0
 * context with 8 bits per color channel, a 24-bit depth buffer and a context kept across pauses,
 * then registers itself with the host and sets its render mode. The host calls onSurfaceCreated,
 * onSurfaceChanged, onDrawFrame and onRelease. Each of these passes the event on to the list of
 * child BaseRenderers and then calls the subclass hook: onSurfaceReady, onViewportChanged,
 * drawFrame or release. Children are added through the host's event queue, and a child added after
 * EGL is ready is created and sized at once.
 */
package com.zaltatro.coolshot.maven.sdk;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.zaltatro.coolshot.maven.sdk.render.RenderHost;
import com.zaltatro.coolshot.maven.sdk.render.SurfaceRenderer;

import java.util.LinkedList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class GlRenderer implements SurfaceRenderer {
    /**
     * Non-null from onSurfaceCreated until onRelease; isEglReady uses it to tell whether a GL
     * context is live.
     */
    private EGLConfig eglConfig;
    private GL10 gl;
    private final RenderView host;
    /**
     * Id of the thread that last created the surface; -1 before that.
     */
    private long glThreadId;
    /**
     * Children in the order added; each is told of create, resize, draw and destroy in that order.
     */
    private final LinkedList<BaseRenderer> renderers;
    private int viewHeight;
    private int viewWidth;

    public GlRenderer(RenderView renderViewHost) {
        this.renderers = new LinkedList<>();
        this.glThreadId = -1;
        this.host = renderViewHost;
        // init runs from the constructor, so a subclass override of init runs before the
        // subclass's own fields are set.
        init();
    }

    protected void init() {
        Object view = this.host.getView();
        if (view != null) {
            // FxGLSurfaceView is checked first, and both branches apply the same settings; any
            // other view type is left as it is.
            if (view instanceof FxGLSurfaceView) {
                ((FxGLSurfaceView) view).setEGLContextClientVersion(2);
                ((FxGLSurfaceView) view).setEGLConfigChooser(8, 8, 8, 8, 24, 0);
                ((FxGLSurfaceView) view).setPreserveEGLContextOnPause(true);
            } else if (view instanceof GLSurfaceView) {
                ((GLSurfaceView) view).setEGLContextClientVersion(2);
                ((GLSurfaceView) view).setEGLConfigChooser(8, 8, 8, 8, 24, 0);
                ((GLSurfaceView) view).setPreserveEGLContextOnPause(true);
            }
        }
        this.host.setRenderer(this);
        this.host.setRenderMode(0);
    }

    public void onPause() {
        this.host.pause();
    }

    public void onResume() {
        this.host.resume();
    }

    public RenderHost getHost() {
        return this.host;
    }

    public boolean isEglReady() {
        return this.eglConfig != null;
    }

    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
        this.glThreadId = Thread.currentThread().getId();
        this.eglConfig = config;
        this.gl = gl;
        GLES20.glClearColor(0.043137256f, 0.043137256f, 0.08235294f, 1.0f);
        GLES20.glClear(16640);
        // Children create their GL resources before the subclass hook runs, so onSurfaceReady can
        // rely on them.
        for (BaseRenderer renderer : this.renderers) {
            renderer.onRendererCreate();
        }
        onSurfaceReady(gl);
    }

    protected abstract void onSurfaceReady(GL10 gl10);

    @Override
    public final void onSurfaceChanged(GL10 gl, int width, int height) {
        boolean update;
        // update is true only when the size differs from the last stored size, but children are
        // resized on every call.
        if (this.viewWidth == width && this.viewHeight == height) {
            update = false;
        } else {
            update = true;
        }
        if (update) {
            this.viewWidth = width;
            this.viewHeight = height;
        }
        for (BaseRenderer renderer : this.renderers) {
            // getCustomViewport lets a subclass place a child in a sub-rectangle; null means the
            // full surface.
            PreviewRect rect = getCustomViewport(renderer.mFlag, width, height);
            if (rect != null) {
                renderer.onRendererSizeChange(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
            } else {
                renderer.onRendererSizeChange(0, 0, width, height);
            }
        }
        onViewportChanged(gl, update, width, height);
    }

    protected abstract void onViewportChanged(GL10 gl10, boolean sizeChanged, int width, int height);

    protected PreviewRect getCustomViewport(int flag, int width, int height) {
        return null;
    }

    @Override
    public final void onDrawFrame(GL10 gl) {
        GLES20.glClearColor(0.043137256f, 0.043137256f, 0.08235294f, 1.0f);
        GLES20.glClear(16640);
        for (BaseRenderer renderer : this.renderers) {
            renderer.onPrepareDraw();
        }
        // Children prepare first, then the subclass draws; the texture id returned by drawFrame is
        // not used here.
        drawFrame(gl);
    }

    protected abstract int drawFrame(GL10 gl10);

    @Override
    public final void onRelease() {
        // Children are destroyed only if a context existed, since their resources were made in it;
        // release() and the clearing of gl and eglConfig run either way.
        if (isEglReady()) {
            for (BaseRenderer renderer : this.renderers) {
                renderer.onRendererDestroy();
            }
        }
        release();
        this.gl = null;
        this.eglConfig = null;
    }

    protected abstract void release();

    public void addRenderer(final BaseRenderer renderer) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                // Duplicates are ignored. A child added before EGL is ready is only listed, and it
                // is created in the next onSurfaceCreated.
                if (!GlRenderer.this.renderers.contains(renderer)) {
                    GlRenderer.this.renderers.add(renderer);
                    if (GlRenderer.this.isEglReady()) {
                        renderer.onRendererCreate();
                        // The size here comes from the host view, not from viewWidth and
                        // viewHeight.
                        PreviewRect rect = GlRenderer.this.getCustomViewport(renderer.mFlag, GlRenderer.this.host.getViewWidth(), GlRenderer.this.host.getViewHeight());
                        if (rect != null) {
                            renderer.onRendererSizeChange(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
                        } else {
                            renderer.onRendererSizeChange(0, 0, GlRenderer.this.host.getViewWidth(), GlRenderer.this.host.getViewHeight());
                        }
                    }
                }
            }
        });
    }

    public void queueEvent(Runnable runnable) {
        this.host.queueEvent(runnable);
    }

    public Context getContext() {
        return this.host.getContext();
    }

    public void requestRender() {
        this.host.requestRender();
    }
}
