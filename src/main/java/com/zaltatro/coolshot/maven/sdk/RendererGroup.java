/*
 * Acts as one renderer that passes its lifecycle on to child renderers kept in a synchronized
 * list. Create, size change, prepare-draw and destroy each do the group's own part, then call
 * every child in the order they were added. Each child is sized to the rectangle from
 * onCustomRendererSize or, when that is null, to the group's own area. Children added after the
 * group is created, and children removed at any time, are created or destroyed later through
 * queueEvent.
 */
package com.zaltatro.coolshot.maven.sdk;

import java.util.LinkedList;

public abstract class RendererGroup extends BaseRenderer {
    /**
     * Set on the first create and never cleared in this class.
     */
    private boolean mCreated;
    /**
     * Guarded by synchronizing on the list itself; children in the order added.
     */
    private final LinkedList<BaseRenderer> mRendererCallback;

    public RendererGroup() {
        this.mRendererCallback = new LinkedList<>();
    }

    @Override
    protected void onRendererCreate() {
        this.mCreated = true;
        synchronized (this.mRendererCallback) {
            for (BaseRenderer renderer : this.mRendererCallback) {
                renderer.onRendererCreate();
            }
        }
    }

    @Override
    public void onRendererSizeChange(int x, int y, int renderWidth, int renderHeight) {
        // The group's own rectangle is updated first, because children without a custom rectangle
        // copy getX, getY, getRenderWidth and getRenderHeight from it.
        super.onRendererSizeChange(x, y, renderWidth, renderHeight);
        synchronized (this.mRendererCallback) {
            for (BaseRenderer renderer : this.mRendererCallback) {
                // onCustomRendererSize gets only the group's width and height, not its x and y
                // offset.
                PreviewRect rect = onCustomRendererSize(renderer.mFlag, renderWidth, renderHeight);
                if (rect != null) {
                    renderer.onRendererSizeChange(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
                } else {
                    renderer.onRendererSizeChange(getX(), getY(), getRenderWidth(), getRenderHeight());
                }
            }
        }
    }

    @Override
    protected void onRendererDestroy() {
        synchronized (this.mRendererCallback) {
            for (BaseRenderer renderer : this.mRendererCallback) {
                renderer.onRendererDestroy();
            }
        }
    }

    @Override
    public void onPrepareDraw() {
        super.onPrepareDraw();
        synchronized (this.mRendererCallback) {
            for (BaseRenderer renderer : this.mRendererCallback) {
                renderer.onPrepareDraw();
            }
        }
    }

    protected void addRendererCallback(final BaseRenderer rendererCallback) {
        synchronized (this.mRendererCallback) {
            // Duplicates are ignored. If the group is not created yet, the child is only listed
            // and is created along with the group.
            if (!this.mRendererCallback.contains(rendererCallback)) {
                this.mRendererCallback.add(rendererCallback);
                if (isCreated()) {
                    // Creation is queued rather than run here, so it runs later through the host's
                    // queue, after this lock is released.
                    queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            rendererCallback.onRendererCreate();
                            PreviewRect rect = RendererGroup.this.onCustomRendererSize(rendererCallback.mFlag, RendererGroup.this.getRenderWidth(), RendererGroup.this.getRenderHeight());
                            if (rect != null) {
                                rendererCallback.onRendererSizeChange(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
                            } else {
                                rendererCallback.onRendererSizeChange(RendererGroup.this.getX(), RendererGroup.this.getY(), RendererGroup.this.getRenderWidth(), RendererGroup.this.getRenderHeight());
                            }
                        }
                    });
                }
            }
        }
    }

    protected void removeRendererCallback(final BaseRenderer rendererCallback) {
        synchronized (this.mRendererCallback) {
            // onRendererDestroy is queued even when the child was not in the list or was never
            // created.
            this.mRendererCallback.remove(rendererCallback);
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    rendererCallback.onRendererDestroy();
                }
            });
        }
    }

    public final boolean isCreated() {
        return this.mCreated;
    }

    /**
     * The default null makes every child fill the group's area.
     */
    protected PreviewRect onCustomRendererSize(int flag, int width, int height) {
        return null;
    }
}
