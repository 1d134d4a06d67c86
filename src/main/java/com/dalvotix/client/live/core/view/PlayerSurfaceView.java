/*
 * A SurfaceView that writes a log line under the playerSurfaceView tag when it is attached or
 * detached and when its window visibility changes, each after the SurfaceView handling. Both
 * constructors call initView, which has an empty body.
 */
package com.dalvotix.client.live.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.zaltatro.framework.component.debug.KGLog;

public class PlayerSurfaceView extends SurfaceView {
	
	public PlayerSurfaceView(Context context) {
		this(context, null);
		initView();
	}
	
	public PlayerSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		KGLog.d("playerSurfaceView", "onAttachedToWindow....");
	}
	
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		KGLog.d("playerSurfaceView", "onDetachedFromWindow....");
	}
	
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super .onWindowVisibilityChanged(visibility);
		KGLog.d("playerSurfaceView", "onWindowVisibilityChanged....");
	}

	private void initView(){
		
	}

}
