/*
 * Progress bar that swaps between two preloaded progress drawables, a normal look and an error
 * look. Both are loaded once at construction. After the first layout pass, a one-shot listener
 * sizes both to the measured width and height, so either can be swapped in later with matching
 * bounds.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;

import com.dalvotix.client.R;

public class CustomerProgressBar extends ProgressBar {
	private Drawable progressDrawable;
	private Drawable errorDrawable;

	public CustomerProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initDrawables(context);
	}

	public CustomerProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDrawables(context);
	}

	public CustomerProgressBar(Context context) {
		super(context);
		initDrawables(context);
	}
	
	private void initDrawables(Context context){
		// The cast requires this resource to be a layer-list drawable; any other drawable type
		// throws ClassCastException.
		LayerDrawable layerDrawable=(LayerDrawable) context.getResources().getDrawable(R.drawable.progress_color_horizontal);
		progressDrawable=layerDrawable;
		errorDrawable=context.getResources().getDrawable(R.drawable.progress_color_horizontal_err);
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// Removing the listener first makes the sizing run only once, on the first layout.
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
				errorDrawable.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
				progressDrawable.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
			}
		});
		
	}

	public void setNormalStyle() {
		setProgressDrawable(progressDrawable);
	}

	public void setErrorStyle() {
		setProgressDrawable(errorDrawable);
	}
}
