package com.dalvotix.client.loadimage;

/**
 * The scroller a zoomable image view flings with: FlingScroller wraps an OverScroller, and
 * IceCreamFlingScroller computes the offset directly on API 14+.
 */
public abstract class ScrollerBase {

    public abstract boolean computeScroll();

    public abstract void fling(int startX, int startY, int velocityX, int velocityY,
                               int minX, int maxX, int minY, int maxY, int overX, int overY);

    public abstract void forceFinished(boolean finished);

    public abstract boolean isFinished();

    public abstract int getCurrX();

    public abstract int getCurrY();
}
