/*
 * Makes this RelativeLayout measure and lay out at sizes pushed in through setOnLayoutH and
 * setOnLayoutW rather than at the sizes its parent offers. The setters store values in fields that
 * onMeasure and onLayout read on each later pass.
 */
package com.dalvotix.client.live_audio.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.framework.component.log.Logger;

public class RelativeLayout extends android.widget.RelativeLayout {
    private int layoutHeight;
    private int layoutWidth;
    private int heightMeasureSpec;

	public RelativeLayout(Context context) {
		super(context);
		
	}
	
	public RelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public RelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs,defStyle);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// A positive right or bottom bound is replaced by the stored size, e.g. r=1080 with
		// layoutWidth 720 passes 720; zero or negative bounds pass unchanged, and before any
		// setter call the stored sizes are 0.
		r = r <= 0 ? r : layoutWidth;
		b = b <= 0 ? b : layoutHeight;
		super.onLayout(changed, l, t, r, b);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec2) {
		// the height always comes from the spec set through setOnLayoutH
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// These sizes feed only the debug logs.
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec2);
		Logger.debug("onMeasure  " +String.format("w：%s  h：%s", widthMeasureSpec,heightSize));
        Logger.debug("makeMeasureSpec  " +String.format("%s ,%s  ",
             MeasureSpec.makeMeasureSpec(layoutHeight, MeasureSpec.EXACTLY),
             MeasureSpec.getSize(MeasureSpec.makeMeasureSpec(layoutHeight, MeasureSpec.EXACTLY))
        ));
	}
	
	public void setOnLayoutH(int h){
		layoutHeight = h;
		// An EXACTLY spec, e.g. h=300 gives a spec of size 300, fixes the measured height; until
		// this runs the field is 0, an UNSPECIFIED spec.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
	}
	
	public void setOnLayoutW(int w){
		layoutWidth = w;
	}
}
