/*
 * Adapts Android's OverScroller to the ScrollerBase interface, forwarding fling, stop and position
 * queries to one scroller built from the given context. A caller starts a fling, then calls
 * computeScroll on each frame and reads getCurrX and getCurrY while it returns true.
 */
package com.dalvotix.client.loadimage;

import android.annotation.TargetApi;
import android.content.Context;
import android.widget.OverScroller;

/**
 * A wrapper for the OverScroller.
 */
@TargetApi(9)
public class FlingScroller
		extends ScrollerBase
{
    protected final OverScroller scroller;
    private boolean isFlinging = false;



    public FlingScroller(final Context context) {
        this.scroller = new OverScroller(context);
    }


    @Override
    public boolean computeScroll() {
        if(isFlinging){
        	scroller.computeScrollOffset();
        	isFlinging = false;
        }
        
        // Advances the scroller to the current time and returns true while the animation is still
        // running, so the updated position can be read.
        return scroller.computeScrollOffset();
    }

    @Override
    public void fling(final int startX,
                      final int startY,
                      final int velocityX,
                      final int velocityY,
                      final int minX,
                      final int maxX,
                      final int minY,
                      final int maxY,
                      final int overX,
                      final int overY){
    	// overX and overY let the position pass the min and max bounds by that many pixels before
    	// it springs back.
    	scroller.fling(startX, startY,
                       velocityX, velocityY,
                       minX, maxX, minY, maxY,
                       overX, overY);
    }

    @Override
    public void forceFinished(final boolean finished) {
        scroller.forceFinished(finished);
    }

    @Override
    public boolean isFinished() {
        return scroller.isFinished();
    }

    @Override
    public int getCurrX() {
        return scroller.getCurrX();
    }

    @Override
    public int getCurrY() {
        return scroller.getCurrY();
    }
}
