/*
 * Frame layout that forwards every size change to one optional listener, set through
 * setOnSizeChangedLintener, as an onSizeChanged2 call with the new and old width and height.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CustomerFrameLayout extends FrameLayout {
	
	public CustomerFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomerFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomerFrameLayout(Context context) {
		super(context);
	}
	/**
	 * Single listener slot: setting a new one replaces the old one, and null turns forwarding off.
	 */
	private OnSizeChangedListener listener;
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if(listener!=null){
			listener.onSizeChanged2(w, h, oldw, oldh);
		}
		
	}
	
	public interface OnSizeChangedListener{
		public void onSizeChanged2(int w, int h, int oldw, int oldh);
	}
	
	public void setOnSizeChangedLintener(OnSizeChangedListener listener){
		this.listener=listener;
	}

}
