/*
 * Immutable pair of screen info and a full-screen flag, passed around as one value.
 */
package com.zaltatro.coolshot.model;

import com.zaltatro.coolshot.maven.mv.entity.ScreenInfo;

public class ScreenState {
    public final boolean fullScreen;
    public final ScreenInfo screenInfo;

    public ScreenState(ScreenInfo screenInfo, boolean fullScreen) {
        this.fullScreen = fullScreen;
        this.screenInfo = screenInfo;
    }
}
