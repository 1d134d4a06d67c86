/*
 * A ViewPort that carries ids, record and delete permissions, a video flag and an optional target
 * port.
 */
package com.zaltatro.coolshot.maven.mv.entity;

public class DragPort extends ViewPort {
    public int mvId;
    public int requestId;
    public boolean hasVideo = false;
    public boolean isCanRecord;
    public boolean isCanDelete;

    public DragPort(float ax, float ay, float dx, float dy) {
        super(ax, ay, dx, dy);
    }

    /**
     * Leaves coordinates to ViewPort's no-argument constructor.
     */
    public DragPort(boolean isCanDelete, boolean isCanRecord) {
        this.isCanDelete = isCanDelete;
        this.isCanRecord = isCanRecord;
    }

    public DragPort() {
        this(true, true);
    }

    public DragPort transTarget;

    /**
     * The target is created once with zero coordinates and then filled through setPort, so
     * repeated calls reuse the same target instance rather than storing the given port.
     */
    public void setTransTarget(DragPort port) {
        if (transTarget == null) transTarget = new DragPort(0.0f, 0.0f, 0.0f, 0.0f);
        transTarget.setPort(port);
    }
}
