package com.zaltatro.coolshot.maven.sdk.render;

import android.content.Context;

/**
 * What a renderer needs from its host view: context, task queueing, view size and redraw requests.
 */
public interface RenderHost {
    Context getContext();
    void queueEvent(Runnable task);
    int getViewWidth();
    int getViewHeight();
    void requestRender();
}
