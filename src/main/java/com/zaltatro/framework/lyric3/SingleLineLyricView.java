/*
 * SingleCellLyricView variant that turns off the big playing cell when built and answers false to
 * the split, scroll-animation and touch hooks.
 */
package com.zaltatro.framework.lyric3;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 显示大单行的歌词
 * 
 */
public class SingleLineLyricView extends SingleCellLyricView {

	public SingleLineLyricView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SingleLineLyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SingleLineLyricView(Context context) {
		super(context);
		init();
	}

	private void init() {
		// Runs after the super constructor, so this value is the one set last during construction.
		setPlayCellBig(false);
	}

	@Override
	public boolean isLyricSplited() {
		return false;
	}
	
	@Override
	protected boolean isNeedScrollAnimation() {
		return false;
	}
	
	@Override
	protected boolean canTouch() {
		return false;
	}
}
