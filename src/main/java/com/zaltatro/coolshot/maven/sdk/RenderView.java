/*
 * Declares the view a renderer draws into: beyond the RenderHost calls it adds setting the
 * renderer and render mode and pausing and resuming. RenderViewAdapter fulfils it by forwarding
 * each call to a wrapped FxGLSurfaceView.
 */
package com.zaltatro.coolshot.maven.sdk;

import android.content.Context;

import com.zaltatro.coolshot.maven.sdk.render.RenderHost;
import com.zaltatro.coolshot.maven.sdk.render.SurfaceRenderer;

/**
 * The view a GlRenderer draws into: the host calls plus the renderer, render mode and pause and
 * resume of the GL view.
 */
public interface RenderView extends RenderHost {

    /**
     * Typed as Object, so callers cast it to the view type they need.
     */
    Object getView();

    void setRenderer(SurfaceRenderer renderer);

    void setRenderMode(int renderMode);

    /**
     * In the adapter, pause and resume map to the GL view's onPause and onResume.
     */
    void pause();

    void resume();

    /**
     * Hands every call on to an FxGLSurfaceView.
     */
    class RenderViewAdapter implements RenderView {
        private final FxGLSurfaceView view;

        public RenderViewAdapter(FxGLSurfaceView view) {
            this.view = view;
        }

        @Override
        public Object getView() {
            return view;
        }

        @Override
        public void setRenderer(SurfaceRenderer renderer) {
            view.setRenderer(renderer);
        }

        @Override
        public void setRenderMode(int renderMode) {
            view.setRenderMode(renderMode);
        }

        @Override
        public void pause() {
            view.onPause();
        }

        @Override
        public void resume() {
            view.onResume();
        }

        @Override
        public Context getContext() {
            return view.getContext();
        }

        @Override
        public void queueEvent(Runnable task) {
            // Handed to the wrapped view's queueEvent rather than run here.
            view.queueEvent(task);
        }

        @Override
        public int getViewWidth() {
            // Width and height are the laid-out size of the wrapped view, 0 before its first
            // layout.
            return view.getWidth();
        }

        @Override
        public int getViewHeight() {
            return view.getHeight();
        }

        @Override
        public void requestRender() {
            view.requestRender();
        }
    }
}
