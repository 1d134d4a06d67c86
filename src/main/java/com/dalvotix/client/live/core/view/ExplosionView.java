/*
 * A SurfaceView set up as a transparent overlay that takes no input. It is drawn on top of the
 * window, uses a transparent pixel format, registers itself for surface callbacks and starts
 * invisible. The surface callbacks are empty. particleCount is public and static, so it is shared
 * by every instance.
 */
package com.dalvotix.client.live.core.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

public class ExplosionView extends SurfaceView implements SurfaceHolder.Callback{

	public static int particleCount = 15;

	
	public ExplosionView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public ExplosionView(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		this.setBackgroundColor(Color.TRANSPARENT);
		setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		getHolder().addCallback(this);
		this.setFocusable(false);
		this.setClickable(false);
		
		// On SDK levels above 11, the view uses a software layer.
		if(Build.VERSION.SDK_INT > 11) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
		
		setVisibility(View.INVISIBLE);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
	
}
