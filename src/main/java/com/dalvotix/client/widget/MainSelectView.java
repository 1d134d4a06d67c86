/*
 * Holds the selection state for a row of four equal columns. init derives each column's width from
 * the screen width and loads the highlight colour. setSelectedId stores a new id and requests a
 * redraw.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.dalvotix.client.R;
import com.dalvotix.client.util.DataStore;

public class MainSelectView extends View {
	private int selectedId=R.id.dynamic;
	private int columns=4;
	private int itemWidth=0;
	private int selectColor;
	public MainSelectView(Context context) {
		super(context);
		init();
	}
	public MainSelectView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	public MainSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public void setSelectedId(int selectedId){
		this.selectedId=selectedId;
		invalidate();
	}
	public void init(){
		// Integer division drops any remainder: a 1080-pixel screen gives 270 per column, a
		// 1081-pixel one also gives 270.
		itemWidth=DataStore.getScreenWidth(getContext())/columns;
		selectColor=getContext().getResources().getColor(R.color.selectview);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
