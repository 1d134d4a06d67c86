/*
 * Shows a block of text capped at three lines, with a toggle that expands or collapses it.
 * setContent estimates whether the text overflows from its line count and a chars-per-line figure
 * worked out from the screen width. The expand state is kept in the item's DynamicData, so a
 * reused view restores each item's state. Tapping the toggle flips that state. Tapping the text
 * logs an event and opens the detail screen through the activity passed to setActivity.
 */
package com.dalvotix.client.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import analytics.event.stats.core.EventStatistics;
import com.zaltatro.framework.component.log.Logger;
import com.dalvotix.client.R;
import com.dalvotix.client.dynamic.DynamicData;
import com.dalvotix.client.find.FindDynamicDetailsActivity_;
import com.dalvotix.client.util.AppUtil;
import com.umeng.analytics.MobclickAgent;

public class CollapsibleTextViewL extends LinearLayout implements
		View.OnClickListener {

	private String collapseText;
	private String expandText;

	private TextView toggleView;
	private CommentTextView contentView;
	/**
	 * Estimated number of characters that fit on one line, fixed once in the constructor.
	 */
	private int charsPerLine;
	private Activity activity;
	public CollapsibleTextViewL(Context context) {
		this(context, null);
	}

	public CollapsibleTextViewL(Context context, AttributeSet attrs) {
		super(context, attrs);

		expandText = context.getString(R.string.dynamic_all);
		collapseText = context.getString(R.string.dynamic_collapse);
		
		View view = inflate(context, R.layout.item_collapsible_text2, this);
		view.setPadding(0, -1, 0, 0);
		contentView = (CommentTextView) view
				.findViewById(R.id.collapsible_tv_content);
		contentView.setIncludeFontPadding(false);
		contentView.setMaxLines(3);
		toggleView = (TextView) view.findViewById(R.id.collapsible_tv_toggle);
		toggleView.setOnClickListener(this);
		contentView.setOnClickListener(this);
		toggleView.setIncludeFontPadding(false);
		toggleView.setVisibility(VISIBLE);
		toggleView.setText(collapseText);
		// 每行可容纳的字数
		charsPerLine = AppUtil.getScreenWidth(getContext())
				- AppUtil.dip2px(getContext(), 45);
		// Example: if getScreenWidth is 1080 and dip2px returns 135, 48 and 42 for 45, 16 and 14
		// dp, then (1080-135-48)/42 = 897/42 = 21 after integer division.
		charsPerLine -= AppUtil.dip2px(getContext(), 16);// padding
		charsPerLine /= AppUtil.dip2px(getContext(), 14);// 字体宽度
	}

	/**
	 * 设置折叠内容
	 *
	 * @param content
	 *            内容
	 */
	public final void setContent(CharSequence content,
			android.widget.TextView.BufferType type, DynamicData data) {

		// Example with charsPerLine 21: two lines of 30 and 25 chars are each under the 2*21 = 42
		// limit, but both exceed 21, so the text collapses. Four or more lines always collapse.
		// Empty text splits to one empty line and never collapses.
		String[] lines = content.toString().split("\n");
		int lineCount = lines.length;// 实际行数
		boolean collapse;// 需要折叠
		if (lineCount < 4) {
			int lastLineCount = 4 - lineCount;
			int remainLength = lastLineCount * charsPerLine;
			collapse = false;
			for (String line : lines) {
				if (line.length() > remainLength) {
					collapse = true;
				}
			}
			if (!collapse && lineCount == 2) {
				int charWidth = charsPerLine;
				boolean allLinesMoreThanScreen = lines[0].length() > charWidth
						&& lines[1].length() > charWidth;
				if (allLinesMoreThanScreen) {
					collapse = true;
				}
			}
		} else {
			collapse = true;
		}
		if (collapse) {
			toggleView.setVisibility(VISIBLE);
			// State 1 means expanded (no line cap) and any other value means capped at three
			// lines.
			if (data.getExpandState() == 1) {
				toggleView.setText("收起");
				contentView.setMaxLines(Integer.MAX_VALUE);
			} else {
				toggleView.setText("更多");
				contentView.setMaxLines(3);
			}
		} else {
			toggleView.setVisibility(GONE);
		}
		// Both tags carry the item so onClick can find it whichever view was tapped.
		toggleView.setTag(data);
		contentView.setTag(data);
		contentView.setText(content, type);
		requestLayout();
	}

	/**
	 * 设置折叠内容
	 *
	 * @param content
	 *            内容
	 */
	public final void setPlainContent(CharSequence content, DynamicData data) {

		// Plain content is always shown in full, with no toggle.
		toggleView.setVisibility(GONE);
		toggleView.setTag(data);
		contentView.setTag(data);
		contentView.setMaxLines(Integer.MAX_VALUE);

		contentView.setText(content);
		requestLayout();
	}

	/**
	 * 获取描述的字体大小
	 */
	public float getDescTextSize() {
		// Returns the content view's line height in pixels.
		return (float) contentView.getLineHeight();
	}

	@Override
	public void onClick(View v) {
		try {
			DynamicData data = (DynamicData) v.getTag();
			// The host must set an Integer position on this layout under the
			// collapsible_tv_content key. If it is missing, the unboxing throws, the empty catch
			// swallows it, and the click does nothing.
			int position = (Integer)getTag(R.id.collapsible_tv_content);
			if (data != null) {
				if ((v.getId() == R.id.collapsible_tv_content)) {// 点击内容
					String eventId = "";
					// eventId stays "" for any other source value.
					if(data.getFrom().equals("com.dalvotix.client.dynamic.gc")){
						eventId="v4_5_0_gc_toDetail";
					}
					if(data.getFrom().equals("com.dalvotix.client.dynamic")){
						eventId="v4_5_0_dt_toDetail";
					}
					if(data.getFrom().equals("com.dalvotix.client.dynamic.user")){
						eventId="v4_5_0_jk_toDetail";
					}
					// setActivity must have been called before any tap on the text.
					MobclickAgent.onEvent(activity, eventId);
					if(Logger.isDebug()){
						EventStatistics.getInstance().onEvent(eventId,1);
					}
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					intent.setClass(activity, FindDynamicDetailsActivity_.class);
					intent.putExtra("index", position);
					bundle.putSerializable("dynamicData", data);
					intent.putExtras(bundle);
					activity.startActivityForResult(intent,101);
					return;
				}
				// Flips the stored state between 0 and 1, so the next setContent for this item
				// shows the same state.
				if (data.getExpandState() == 0) {
					data.setExpandState(1);
				} else {
					data.setExpandState(0);
				}
				if(data.getExpandState()==1){
					toggleView.setText("收起");
					contentView.setMaxLines(Integer.MAX_VALUE);
				}else{
					toggleView.setText("更多");
					contentView.setMaxLines(3);
				}
				contentView.postInvalidate();
				contentView.requestLayout();
				requestLayout();
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
	public void setActivity(Activity activity){
		this.activity=activity;
	}
	/**
	 * 设置最大行数
	 */
	public void setLines(int lines) {
		contentView.setMaxLines(lines);
		requestLayout();
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// toggleView is skipped, so the visibility setContent gave it is kept.
		for (int i = 0; i < this.getChildCount(); i++) {
			View v = getChildAt(i);
			if (v != toggleView) {
				v.setVisibility(visibility);
			}
			v.requestLayout();
		}
		requestLayout();
	}


}
