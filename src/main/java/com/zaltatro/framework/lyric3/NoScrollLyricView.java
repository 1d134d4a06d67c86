/*
 * KtvBaseLyricView variant whose only change is answering true to the freezeScroll hook; drawing,
 * cut time and offset modes are all inherited.
 */
package com.zaltatro.framework.lyric3;

import android.content.Context;
import android.util.AttributeSet;

public class NoScrollLyricView extends KtvBaseLyricView {
	public NoScrollLyricView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NoScrollLyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoScrollLyricView(Context context) {
		super(context);
	}

	@Override
	protected boolean freezeScroll() {
		return true;
	}
}
