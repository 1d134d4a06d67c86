/*
 * Lays out one equal-width text tab per title and draws a line, one tab wide, along the bottom
 * edge. setTitles rebuilds the tabs with the colors, text size and style already set, so those
 * setters must be called first to affect tab creation. setTitleSelect recolors the existing tabs
 * later. A tab click reports the tab's index to the click listener.
 */
package com.dalvotix.client.widget.StickyNavLayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvotix.client.R;

public class SimpleViewPagerIndicator extends LinearLayout {
	/**
	 * 指示线颜色
	 */
	private int indicatorLineColor = 0xFFA0A0A0;
	private Paint linePaint;
	/**
	 * Computed only in onSizeChanged as width divided by title count, so it uses the count known
	 * at the last size change; width 900 with 3 titles gives 300.
	 */
	private int indicatorWidth;
	private float indicatorOffset;
	private int defaultTextColor=0xFF000000;
	private int selectTextColor=0xFF000000;
	private int indicatorSize=16;
	private int selectedIndex=0;
	private OnTitleClickListener titleClickListener;
	private boolean iconStyle;

	public SimpleViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint = new Paint();
		linePaint.setColor(indicatorLineColor);
		linePaint.setStrokeWidth(4);
	}

	private int titleCount;
	private String[] titles;

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// With no titles the width is left as it was, which also avoids dividing by zero.
		if (titleCount != 0)
			indicatorWidth = w / titleCount;
	}

	/**
	 * datas must not be null; its length drives both the tab creation and the line width.
	 */
	public void setTitles(String[] datas) {
		titles = datas;
		titleCount = titles.length;
		createTabs();
	}
	public void setTitleOnClickListener(OnTitleClickListener titleClickListener){
		this.titleClickListener = titleClickListener;
	}
	public void setIndicatorLineColor(int color) {
		indicatorLineColor = color;
		linePaint.setColor(indicatorLineColor);
	}
	public void setmDefultTitleTextColor(int color){
		defaultTextColor = color;
	}
	public void setmSelectTitleTextColor(int color){
		selectTextColor = color;
	}
	public void setIndicatorSize(int size){
		indicatorSize =size;
	}
	public void setTitleStyle(boolean iconStyle){
		this.iconStyle = iconStyle;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		canvas.save();
		// The line sits 2 px above the bottom, so the 4 px stroke, centered on it, ends exactly at
		// the bottom edge; restore undoes the translate for later drawing.
		canvas.translate(indicatorOffset, getHeight() - 2);
		canvas.drawLine(0, 0, indicatorWidth, 0, linePaint);
		canvas.restore();

	}
    /**
     * Assumes every child is a TextView, as createTabs builds them; an index outside the range
     * leaves every tab in the default color.
     */
    public void setTitleSelect(int index) {
    	selectedIndex = index;
    	if(getChildCount()>0){
    		for(int i = 0;i<getChildCount();i++){
    			TextView childAt = (TextView) getChildAt(i);
    			if(index==i){
    				childAt.setTextColor(selectTextColor);
				}else{
    				childAt.setTextColor(defaultTextColor);
				}
			}
		}

    }
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	private void createTabs() {
		if (getChildCount() > 0) {
			removeAllViews();
		}
		int size = titles.length;
		// The weight sum equals the tab count and each tab has width 0 and weight 1, so the tabs
		// split the width equally.
		this.setWeightSum(size);
		for (int i = 0; i < size; i++) {
			TextView tv = new TextView(getContext());
			LayoutParams lp = new LayoutParams(0,LayoutParams.MATCH_PARENT);
			lp.weight =  1;
			tv.setGravity(Gravity.CENTER);
			if(selectedIndex==i){
				tv.setTextColor(selectTextColor);
			}else{
				tv.setTextColor(defaultTextColor);
			}
			tv.setText(titles[i]);
			// In icon style only the first two tabs get the drawable on their right side, with
			// bounds set to its minimum size; the later tabs have none.
			if(iconStyle){
				if(i<2){
					Drawable drawable = tv.getContext().getResources().getDrawable(R.drawable.line_mv);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					tv.setCompoundDrawables(null,null,drawable,null);
				}else{
					tv.setCompoundDrawablePadding(5);
					tv.setCompoundDrawables(null,null,null,null);
				}
			}
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,indicatorSize);
			tv.setLayoutParams(lp);
			// The click handler reports the index stored in this tag.
			tv.setTag(i);
			tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(titleClickListener!=null){
						titleClickListener.onTitleClick(v,(Integer)v.getTag());
					}
				}
			});
			addView(tv);
		}
	}

	public interface OnTitleClickListener{

		void onTitleClick(View v, Integer position);
	}

}
