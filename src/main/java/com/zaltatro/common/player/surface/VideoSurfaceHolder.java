package com.zaltatro.common.player.surface;

import android.view.SurfaceHolder;

/**
 * Gives access to a video surface, its ready state and registration of surface callbacks.
 */
public interface VideoSurfaceHolder {

    /**
     * Returns the underlying SurfaceHolder.
     */
    SurfaceHolder getSurfaceHolder();

    /**
     * Whether the surface is ready.
     */
    boolean isSurfaceReady();

    /**
     * Adds a callback for surface events.
     */
    void addSurfaceCallback(SurfaceHolder.Callback callback);
}
