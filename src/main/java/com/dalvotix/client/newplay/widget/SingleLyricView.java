/*
 * Single-line lyric widget on top of SingleLineLyricView, given a fixed look: 14dp text, one cell
 * of that height, no sliding, and no long click. setLyricDataPath loads a file into it, and
 * syncLyricWithDelay moves the highlight to the playback position plus an adjustable offset.
 * Several overrides catch exceptions from the base view, so drawing, layout, or loading failures
 * leave the view blank instead of throwing.
 */
package com.dalvotix.client.newplay.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricInfo;
import com.zaltatro.framework.lyric.loader.KrcLoader;
import com.zaltatro.framework.lyric.loader.LrcLoader;
import com.zaltatro.framework.lyric.loader.language.Language;
import com.zaltatro.framework.lyric3.SingleLineLyricView;
import com.dalvotix.client.R;
import com.dalvotix.client.live_audio.widget.present.layout.DisplayUtil2;

public class SingleLyricView extends SingleLineLyricView {

	private int textSize;
	private long delay = 0;

	public SingleLyricView(Context context) {
		super(context);
		init();
	}

	public SingleLyricView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SingleLyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// The size is converted to pixels once and also used as the cell height below, so a line
		// is exactly as tall as its text.
		textSize = DisplayUtil2.dip2px(getContext(), 14.0F);
		setCanSlide(false);
		setCellMargin(0);
		setTextSize(textSize);
		setDefaultMsg(getResources().getString(R.string.app_solo));
		setLongClickable(false);
		// Played and front colors come from the skin manager, while the not-played and
		// default-message colors come straight from resources.
		setPlayedColor(SkinManager.getInstance().getInteger(
				R.color.b_color_c8));
		setPlayFrontColor(SkinManager.getInstance().getInteger(
				R.color.b_color_c8));
		setNotPlayColor(getResources().getColor(R.color.b_color_c37));
		setDefaultMsgColor(getResources().getColor(R.color.b_color_c37));
		setCellHeight(textSize);
		setLanguage(Language.Origin);
	}

	/**
	 * 设置歌词路径：后缀决定用 KrcLoader 还是用LrcLoader加载
	 * 
	 * @param path
	 *            歌词文件的路径
	 */
	public void setLyricDataPath(String path) {
		// The previous lyric is released before loading, so a load that fails leaves no stale
		// lines behind.
		release();
		// Only the suffix is checked, so any path ending in "krc" goes to KrcLoader and everything
		// else is treated as LRC. The path must not be null.
		if (path.endsWith("krc")) {
			KrcLoader loader = new KrcLoader();
			setLyricData(loader.load(path).lyricData);
		} else {
			LrcLoader lrcLoader = new LrcLoader();
			LyricInfo lyricInfo = lrcLoader.load(path);
			// These lines only log the LRC loader's error details; setLyricData still runs even
			// when lyricData is null.
			KGLog.e("LyricDownloadManager", "errorInfo:"+lyricInfo.errorInfo);
			KGLog.e("LyricDownloadManager", "errorLine:"+lyricInfo.errorLine);
			KGLog.e("LyricDownloadManager", "lyricSize:"+lyricInfo.lyricSize);
			KGLog.e("LyricDownloadManager", "lyricData:"+(lyricInfo.lyricData==null));
			setLyricData(lyricInfo.lyricData);
		}
		refresh();
	}

	/**
	 * 设置延迟时间用于做歌词同步的补偿处理
	 * 
	 * @param delay
	 *            延迟时间，同步时加到播放位置上
	 */
	public void setDelay(long delay) {
		// The value can be negative. With a delay of -500, a position of 10000 syncs to 9500.
		this.delay = delay;
	}

	/***
	 * 按播放位置加上延迟时间同步歌词，异常时忽略
	 * 
	 * @param position
	 *            当前播放位置
	 */
	public void syncLyricWithDelay(long position) {
		try {
			// Any exception from the base sync is swallowed, so a bad position leaves the current
			// highlight unchanged.
			syncLyric2(position + delay);
		} catch (Exception e) {
		}
	}

	@Override
	public void setLyricData(LyricData lyricData) {
		try {
			super.setLyricData(lyricData);
		} catch (Exception e) {
			// A failure inside the base setter releases the view, so it is left empty rather than
			// partly filled.
			release();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		try {
			super.onLayout(changed, l, t, r, b);
		} catch (Exception e) {
		}
	}

	@Override
	protected int findEndIndex(int beginIndex) {
		try {
			return super.findEndIndex(beginIndex);
		} catch (Exception e) {
			e.printStackTrace();
			// Returns -1 whenever the base search throws, after printing the stack trace.
			return -1;
		}
	}

	@Override
	protected void drawLyric(Canvas canvas) {
		try {
			super.drawLyric(canvas);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
