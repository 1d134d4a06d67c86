/*
 * Lays out a row of equal-width tab labels. setTitles builds one clickable TextView per title. A
 * click recolors the tapped label and reports its child index. onPageScrolled fades each label by
 * its distance from the pager's current position.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;

public class XTitleBarLinearLayout extends LinearLayout implements View.OnClickListener{
	private OnTabSelectedListener tabListener;
	private int selectedColor;
	private int normalColor;
	
	public XTitleBarLinearLayout(Context context, AttributeSet attrs){
		super(context, attrs);
		// Both constructors load the selected and normal label colors before any tab exists.
		selectedColor = context.getResources().getColor(R.color.white);
		normalColor = context.getResources().getColor(R.color.white);
	}

	public XTitleBarLinearLayout(Context context) {
		super(context);
		selectedColor = context.getResources().getColor(R.color.white);
		normalColor =context.getResources().getColor(R.color.white);
	}

	public void setTitles(String[] titles){
		// The width comes from the last measure pass, so this needs the layout to be measured
		// first; an empty array divides by zero.
		int tw = getMeasuredWidth() / titles.length;
		KGLog.d("title", "tw="+tw);
		for(int i = 0; i < titles.length; i++){
			TextView txt = new TextView(getContext());
			txt.setPadding(0, 0, 0, 0);
			txt.setGravity(Gravity.CENTER);
			txt.setTextColor(normalColor);
			txt.setOnClickListener(this);
			txt.setText(titles[i]);
			txt.getPaint().setFakeBoldText(true);
			txt.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.xradiogroup_text_size));
			LayoutParams lp = new LayoutParams(tw, LayoutParams.MATCH_PARENT);
			addView(txt,lp);
		}
		((TextView)getChildAt(0)).setTextColor(selectedColor);
	}

	public void setMessageCount(int count){
		((MsgView)getChildAt(1)).setMessageCount(count);
	}
	
	public void setFirstMessageCount(int count){
		((MsgView)getChildAt(0)).setMessageCount(count);
	}
	
	public void onPageScrolled(int arg0, float arg1){
		// f is the pager position as a fraction; for example, page 1 at offset 0.5 gives 1.5.
		// Children 1 and 2 are 0.5 away and get alpha 0.65, while child 0 is 1.5 away and drops to
		// the 0.3 floor.
		float f = arg0 + arg1;
		for(int i = 0; i < getChildCount(); i++){
			float param = Math.abs(f - i);
			float alpha = param > 1 ? 0.3f : 1 - param * 0.7f;
			KGLog.e("alpha:" + alpha);
			com.nineoldandroids.view.ViewHelper.setAlpha(getChildAt(i), param > 1 ? 0.3f : 1 - param * 0.7f);
		}
	}
	
	public void selectTab(int i){
		resetTextColors();
		// An index with no child only clears the selection.
		if(getChildAt(i) != null){
			((TextView)getChildAt(i)).setTextColor(selectedColor);
		}
	}
	
	private void resetTextColors(){
		for(int i = 0; i < getChildCount(); i++){
			((TextView)getChildAt(i)).setTextColor(normalColor);
		}
	}
	
	public interface OnTabSelectedListener{
		void onTabSelected(int index);
	}
	
	public void setOnCheckedChangeListener(OnTabSelectedListener listener){
		tabListener = listener;
	}

	@Override
	public void onClick(View v) {
		resetTextColors();
		((TextView)v).setTextColor(selectedColor);
		if(tabListener != null){
			// The reported index is the clicked view's child position, which matches the title
			// order when the row holds only the title views.
			tabListener.onTabSelected(indexOfChild(v));
		}
	}
}
