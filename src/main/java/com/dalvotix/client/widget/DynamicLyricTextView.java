/*
 * Shows timed lyrics as a vertical list and highlights the line that matches playback. setSong
 * resets state and starts a background parser, which splits the lyric text into parallel lists of
 * line text and start times and then posts a redraw to the main thread. setProgress, called with
 * the playback position, advances the highlighted line and scrolls the enclosing ScrollView, found
 * during layout, by one line height. onMeasure sizes the view from the line count the parser
 * produces.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.ScrollView;

import com.dalvotix.client.model.Song;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 滚动歌词的显示，根据时间自动显示下一行的效果
 */
public class DynamicLyricTextView extends View {
	private ScrollView scrollView;
	private Thread parseThread; // 解析线程
	private Song song;

	private long currentTime;
	private int viewWidth;
	/**
	 * 1-based index of the highlighted line; lyricLines.get(currentLine - 1) is the one drawn in
	 * blue.
	 */
	private int currentLine;
	private Paint paint;
	private int lineHeight;
	private float textHeight;
	private float baseline;
	private int lineCount;
	/**
	 * Filled by the parser thread; index i of lyricLines and index i of lyricTimes describe the
	 * same line.
	 */
	private ArrayList<String> lyricLines = new ArrayList<String>();
	private ArrayList<Long> lyricTimes = new ArrayList<Long>();

	public DynamicLyricTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DynamicLyricTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		viewWidth = ToolUtils.getWidth(getContext());
		lineHeight = ToolUtils.dip2px(getContext(), 14);
		initPaint();
	}

	public void setSong(Song song) {
		if (song.equals(this.song))
			return;
		this.currentLine = 1;
		this.currentTime = 0;
		this.song = song;
		lyricLines.clear();
		lyricTimes.clear();
		startParsing(this.song.getLyrics());
	}

	private void startParsing(String lyrics) {
		// Any earlier parser is interrupted and joined, which blocks the caller until that parser
		// finishes.
		stopParsing();
		parseThread = new Thread(new LyricParser(lyrics));
		parseThread.start();
	}

	private void stopParsing() {
		if (parseThread != null) {
			try {
				parseThread.interrupt();
				parseThread.join();
			} catch (Exception e) {
			}
		}
		parseThread = null;
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// lineCount starts at 1 in the parser, so three timed lines give a height of 4 * 14dp; the
		// measure specs are ignored.
		int height = lineCount * ToolUtils.dip2px(getContext(), 14);
		setMeasuredDimension(viewWidth, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (scrollView == null) {
			ViewParent parent = getParent();
			if (parent instanceof ScrollView) {
				scrollView = (ScrollView) parent;
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawAllLines(canvas);
		drawCurrentLine(canvas);
		super.onDraw(canvas);
	}

	private void drawCurrentLine(Canvas canvas) {
		paint.setColor(Color.BLUE);
		canvas.drawText(lyricLines.get(currentLine - 1), viewWidth / 2, baseline * currentLine, paint);
	}

	private void drawAllLines(Canvas canvas) {
		paint.setColor(Color.BLACK);
		int i = 1;
		for (String lyricLine : lyricLines) {
			// Line i is drawn at y = baseline * i, so the spacing follows the font metrics rather
			// than lineHeight.
			canvas.drawText(lyricLine, viewWidth / 2, baseline * i, paint);
			i++;
		}
	}

	private void initPaint() {
		this.paint = new Paint();
		paint.setTextSize(lineHeight);
		paint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		// 计算每行的高度
		textHeight = fontMetrics.bottom - fontMetrics.top;
		// 计算文字居中显示的Y坐标值
		baseline = (textHeight - fontMetrics.ascent - fontMetrics.descent) / 2;
	}

	public void setProgress(long progress) {
		if (currentLine < lyricTimes.size() && progress > lyricTimes.get(currentLine)) {
			currentTime = lyricTimes.get(currentLine);
			currentLine++;
			invalidate();
			if (scrollView != null) {
				scrollView.smoothScrollBy(0, lineHeight);
			}
		}
	}

	private class LyricParser implements Runnable {
		String lyricText;

		public LyricParser(String lyricText) {
			this.lyricText = lyricText;
		}

		@Override
		public void run() {
			Scanner scanner = new Scanner(lyricText);
			Pattern pattern = Pattern.compile("\\[\\d+:\\d+.\\d+\\]"); // 匹配歌词时间
			lineCount = 1;
			// The interrupt sent by stopParsing is checked before each line is read.
			while (scanner.hasNextLine() && !parseThread.isInterrupted()) {
				String line = scanner.nextLine();
				Matcher matcher = pattern.matcher(line);
				// Lines without a time tag are skipped and add nothing to either list.
				if (matcher.find()) {
					String timeLabel = matcher.group();
					long time = parseTime(timeLabel.substring(1, timeLabel.length() - 1));
					if (currentTime == 0)
						currentTime = time;
					lyricLines.add(line.substring(timeLabel.length()));
					lyricTimes.add(time);
					lineCount++;
				}
			}
			scanner.close();
			// invalidate must run on the UI thread, so the redraw is posted to the main looper.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					invalidate();
				}
			});
			parseThread = null;
		}

		/**
		 * 把字符串格式的时间转换成long类型表示
		 */
		private long parseTime(String timeString) {
			// Reads the minutes before ':', the seconds up to '.', and adds the remaining digits
			// as they are: "01:23.45" gives 60000 + 23000 + 45 = 83045.
			int index = 0;
			long time = 0;
			index = timeString.indexOf(":");
			time += Long.valueOf(timeString.substring(0, index)) * 60 * 1000;
			int dotIndex = timeString.indexOf(".");
			time += Long.valueOf(timeString.substring(index + 1, dotIndex)) * 1000;
			time += Long.valueOf(timeString.substring(dotIndex + 1, timeString.length()));
			return time;
		}
	}
}
