/*
 * Thin layer over EventLyricView that maps boolean options onto StartOffsetMode values and limits
 * the lyric to a time window. setCutTime stores the window in the inherited mCutStartTime and
 * mCutEndTime fields, and turns it into cell indexes once lyrics are loaded.
 */
package com.zaltatro.framework.lyric3;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.framework.lyric3.util.StartOffsetMode;

public class KtvBaseLyricView extends EventLyricView {
	public KtvBaseLyricView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public KtvBaseLyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public KtvBaseLyricView(Context context) {
		super(context);
		init();
	}

	private void init() {
		
	}

	public void setCellRowMargin(float cellRowMargin) {
		setRowMargin(cellRowMargin);
	}
	
	/**
	 * 设置是否显示第二句滚动歌词
	 * @param isShow
	 */
	public void setIsShowDynamicLyricSecondRow(boolean isShow) {
		// Both row setters fall back to MIDDLE, so calling either one with false undoes the other;
		// the last call wins.
		if(isShow){
			setStartOffsetMode(StartOffsetMode.SECOND);
		}else{
			setStartOffsetMode(StartOffsetMode.MIDDLE);
		}
	}
	/**
	 * 设置是否显示第一句滚动歌词
	 * @param isShow
	 */
	public void setIsShowDynamicLyricFirstRow(boolean isShow) {
		if(isShow){
			setStartOffsetMode(StartOffsetMode.FIRST);
		}else{
			setStartOffsetMode(StartOffsetMode.MIDDLE);
		}
	}
	/**
	 * 歌词截段
	 *
	 * @param cutStartTime
	 * @param cutEndTime
	 */
	public void setCutTime(int cutStartTime, int cutEndTime) {
		// Equal bounds are rejected too, so setCutTime(5000, 5000) throws.
		if(cutStartTime >= cutEndTime) {
			throw new IndexOutOfBoundsException("startTime must smaller than endTime");
		}
		mCutStartTime = cutStartTime;
		mCutEndTime = cutEndTime;
		// A window of 0 to Integer.MAX_VALUE resets the indexes to -1, -1.
		if(mCutEndTime == Integer.MAX_VALUE && mCutStartTime == 0) {
			setCutIndex(-1, -1);
		}
		// Before loading, only the times are kept; once loaded, the indexes are found from those
		// times.
		if(mLyricLoaded && mSparseArrayCell.size() > 0) {
			int startCutIndex = findCutIndexByStartTime(cutStartTime);
			int endCutIndex = findCutIndexByEndTime(cutEndTime);
			setCutIndex(startCutIndex, endCutIndex);
		}
	}
	
	/**
	 * 清除歌词截段
	 */
	public void clearCutTime() {
		// Sets the same -1 cut indexes that setCutTime uses for the full range.
		mCutStartTime = -1;
		mCutEndTime = -1;
		setCutIndex(-1, -1);
	}
	
	public float getLineHeight() {
		return mWordHeight;
	}
	
	public float getCellMargin() {
		return mCellMargin;
	}
}
