// Stands in for the coolshot GL SDK's base renderer: it keeps the renderer's viewport and flag and runs queued work before each draw; it draws nothing itself.
package com.zaltatro.coolshot.maven.sdk;

import java.util.LinkedList;

/**
 * queueEvent() adds runnables under a lock, and onPrepareDraw() runs them in order outside that
 * lock, including any added meanwhile, until none remain. A size change stores the viewport and
 * tells the hook whether the width or height changed.
 */
public abstract class BaseRenderer {

    public int mFlag;
    private int x;
    private int y;
    private int renderWidth;
    private int renderHeight;
    private final LinkedList<Runnable> pendingEvents = new LinkedList<>();

    public void setFlag(int flag) {
        this.mFlag = flag;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getRenderWidth() {
        return renderWidth;
    }

    public int getRenderHeight() {
        return renderHeight;
    }

    public void queueEvent(Runnable runnable) {
        synchronized (pendingEvents) {
            pendingEvents.add(runnable);
        }
    }

    protected void onRendererCreate() {
    }

    public void onRendererSizeChange(int x, int y, int renderWidth, int renderHeight) {
        boolean changed = this.renderWidth != renderWidth || this.renderHeight != renderHeight;
        this.x = x;
        this.y = y;
        this.renderWidth = renderWidth;
        this.renderHeight = renderHeight;
        onRendererSizeChange(changed, renderWidth, renderHeight);
    }

    protected void onRendererSizeChange(boolean changed, int width, int height) {
    }

    protected void onRendererDestroy() {
    }

    public void onPrepareDraw() {
        while (true) {
            Runnable event;
            synchronized (pendingEvents) {
                event = pendingEvents.poll();
            }
            if (event == null) {
                break;
            }
            event.run();
        }
    }

    public void drawSelf() {
    }
}
