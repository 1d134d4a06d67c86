package com.dalvotix.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CustomerScrollView extends ScrollView {
	private static float overScrollRatio = 0.5f;
	private int maxOverScroll = Integer.MAX_VALUE;

	public CustomerScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CustomerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
	}

	@Override 
    protected void onSizeChanged(int w, int h, int oldw, int oldh) { 
        super.onSizeChanged(w, h, oldw, oldh); 
        // Divides before multiplying: h = 600 gives 600 / 30 * 4 = 80 px of allowed over-scroll.
        // Each instance keeps its own limit, set by its most recent size change.
        maxOverScroll = h / 30*4; 
    } 
	
	@Override 
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, 
                                   int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, 
                                   int maxOverScrollY, boolean isTouchEvent) { 
        // A move that lands exactly on the top (0) or bottom (scrollRangeY) keeps its full delta;
        // any other move is halved, truncating, so 15 becomes 7.
        if ((deltaY + scrollY == 0) || (deltaY + scrollY - scrollRangeY == 0)) { 
            // reaching an edge: keep the full delta
        } else { 
            deltaY = (int) (deltaY * overScrollRatio); 
        } 
        // The computed maxOverScroll replaces the maxOverScrollY passed in.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, 
                scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScroll, isTouchEvent); 
    } 

}
