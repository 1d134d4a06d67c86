package com.dalvotix.client.loadimage;

import android.annotation.TargetApi;
import android.content.Context;

/**
 * On API 14+ the scroll offset is computed directly, without the extra
 * computeScrollOffset() call of the base scroller.
 */
@TargetApi(14)
public class IceCreamFlingScroller extends FlingScroller
{

    public IceCreamFlingScroller(final Context context) {
        super( context );
    }

    /**
     * Returns true while the fling is still animating, and false once the scroller has finished.
     */
    @Override
    public boolean computeScroll() {
        return scroller.computeScrollOffset();
    }
}
