/*
 * Declares what a render surface supplies: context, size, render requests, and posted tasks.
 */
package com.zaltatro.coolshot.maven.sdk.api;

import android.content.Context;

public interface RenderHost {

    Context getContext();

    int getWidth();

    int getHeight();

    void requestRender();

    void post(Runnable runnable);
}
