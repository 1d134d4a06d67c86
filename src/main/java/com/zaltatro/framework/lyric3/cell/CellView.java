/*
 * Lays out and paints one timed lyric entry made of original words plus an optional translation
 * and an optional transliteration, and highlights each word as play time passes. The constructor
 * builds the per-language CellData through setCellData. setData stores the geometry and runs
 * measure, which may break the first row into several rows, records every word's width and derives
 * the line and cell heights. Each frame, draw, drawMarquee or drawCustom walks the rows, picks an
 * x from the view's gravity and turns play time into a highlight end using those widths. The
 * shared mPaint has its color, alpha and fake-bold state changed while painting, and drawMarquee
 * keeps its scroll state across frames.
 */
package com.zaltatro.framework.lyric3.cell;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;

import com.zaltatro.framework.lyric.check.CellChecker;
import com.zaltatro.framework.lyric.debug.LyricDebug;
import com.zaltatro.framework.lyric.loader.language.Language;
import com.zaltatro.framework.lyric2.render.cell.CellUtils;
import com.zaltatro.framework.lyric3.BaseLyricView;
import com.zaltatro.framework.lyric3.drawer.IDrawer;
import com.zaltatro.framework.lyric3.render.IRender;
import com.zaltatro.framework.lyric3.util.DrawerMode;

import java.util.ArrayList;
import java.util.List;

public class CellView {
	/**
	 * Built in setCellData: Origin is always at index 0, followed by Translation and then
	 * Transliteration when given; the drawing code's i == 0 check relies on Origin coming first.
	 */
	private List<CellData> cellDataList;

	/**
	 * Word height plus leading, taken from mPaint in measure(); every row advances by this plus
	 * rowMargin.
	 */
	private float lineHeight = 0;
	private float cellHeight = 0;
	private float cellContentHeight;
	private float rowMargin;

	private float mEndPosition;
	private float mStartPosition;
	private float cellHeaderHeight;
	public boolean mHasCellHeader;
	
	/**
	 * cellDelayTime is the cell's duration, cellBeginTime its start; cellRealEndTime is begin +
	 * delay, while cellEndTime is passed in separately and drives the big-font trigger in draw.
	 */
	private long cellDelayTime;
	private long cellBeginTime;
	private long cellRealEndTime;
	private long cellEndTime;

	/** 滚动动画距离差 */
	private float mScrollDistance;
	/**
	 * Current horizontal scroll of the sung row; caculateScrollX returns its negation as the
	 * canvas translation.
	 */
	private float mScrollX;
	private float mPreScrollX;

	/**
	 * Top metric read from the paint in measure(); the draw methods subtract it from a row's top
	 * to get the y passed to drawText.
	 */
	private float top;
	private float lineHeightCutDescent = 0f;	//去掉descent后的行高
	

	/** 单行cell paddingTop */
	private float cellPaddingTop = 0;
	/** 单行cell paddingBottom */
	private float cellPaddingBottom = 0;

	public boolean isSplited;

	private Paint mPaint;
	private float cellMaxWidth;
	private float parentWidth;
	public Language language;
	private float cellContentWidth;
	/**
	 * drawStaticString and drawDynamicString return early unless this is 0; isShown() tests the
	 * same value.
	 */
	private int mVisibility; // 为0时显示
	public int mPlayedColor;
	public int mUnPlayColor;
	public int mFrontColor;
	public int mBgColor;

	public int mPlayFrontColor;
	public boolean mNeedFrontColor;
	public boolean mNeedBgColor;

	/** 渐变显示 */
	public int mAlpha; //透明度
	/**
	 * Per-frame scroll step for drawMarquee: index 0 for Origin, index 1 for whichever secondary
	 * language is selected.
	 */
	private float[] mScrollSpeed;
	/**
	 * Rows counted toward height: Origin rows plus rows of the secondary language matching the
	 * language field.
	 */
	private int mTotalRowNum;
	public IRender mTextRender;
	public int index;
	
	public DrawerMode mDrawerMode;
	public boolean mFakeBoldText; //歌词是否加粗二次渲染

	/**
	 * The timing arrays go to every CellData unchanged; setData must be called afterwards, since
	 * word widths, row lengths and heights exist only after measure() runs.
	 */
	public CellView(String[] words, String[] translationWords,
			String[] transliterationWords,
			long cellDelayTime, long beginTime, long endTime,
			long[] lineDelayTime, long[] lineBeginTime,
			Paint paint,
			Language language) {
		cellDataList = new ArrayList<CellData>(3);
		this.language = language;
		mPaint = paint;
		setCellData(words, translationWords, transliterationWords, beginTime,
				lineDelayTime, lineBeginTime);
		this.cellDelayTime = cellDelayTime;
		this.cellBeginTime = beginTime;
		this.cellRealEndTime = beginTime + cellDelayTime;
		this.cellEndTime = endTime;
		mVisibility = 0;
		mAlpha = 255;
		mScrollSpeed = new float[2];
		mDrawerMode = DrawerMode.NORMAL;
		mFakeBoldText = false;
	}

	/**
	 * Replaces all data. A null translation or transliteration array leaves that language out, so
	 * draw and measure never see it.
	 */
	public void setCellData(String[] words, String[] translationWords,
			String[] transliterationWords, long beginTime, long[] lineDelayTime,
			long[] lineBeginTime) {
		cellDataList.clear();
		cellDataList.add(new CellData(Language.Origin, words,
				new CellTime(beginTime, lineDelayTime, lineBeginTime)));
		if (translationWords != null) {
			cellDataList.add(new CellData(Language.Translation,
					translationWords, new CellTime(beginTime,
							lineDelayTime, lineBeginTime)));
		}
		if (transliterationWords != null) {
			cellDataList.add(new CellData(Language.Transliteration,
					transliterationWords, new CellTime(beginTime, lineDelayTime,
							lineBeginTime)));
		}
	}
	
	
	/**
	 * Stores layout sizes and re-measures at once, so isSplited must already be set if the first
	 * row should be broken into several rows.
	 */
	public void setData(float paddingTop, float paddingBottom,
			float rowMargin, float cellMaxWidth, float cellContentWidth,
			float parentWidth) {
		this.cellPaddingTop = paddingTop;
		this.cellPaddingBottom = paddingBottom;
		this.rowMargin = rowMargin;
		this.cellMaxWidth = cellMaxWidth;
		this.parentWidth = parentWidth;
		this.cellContentWidth = cellContentWidth;
		measure();
	}

	/**
	 * 测量
	 */
	public void measure() {
		float height = CellUtils.getWordHeight(mPaint)
				+ CellUtils.getLeading(mPaint);
		lineHeight = height;
		lineHeightCutDescent = lineHeight - (CellUtils.getBottom(mPaint) - CellUtils.getDescent(mPaint));
		top = CellUtils.getTop(mPaint);
		mTotalRowNum = 0;
		CellData cellData;
		for (int i = 0; i < cellDataList.size(); i++) {
			cellData = cellDataList.get(i);
			measureCellData(cellData, mPaint);
			setEachWordWidth(cellData);
			
			if (cellData.language == Language.Origin) {
				mTotalRowNum += cellData.rowNum;
				float rowLength = cellData.cellTime.getRowsLength().length > 0 ? cellData.cellTime.getRowsLength()[0] : 0f;
				// Speed comes from the first row's width and the whole cell's delay time; see
				// caculateScrollSpeed.
				mScrollSpeed[0] = caculateScrollSpeed(rowLength, cellContentWidth, cellDelayTime);
			}
			
			// Only the secondary language chosen by the language field adds rows and sets
			// mScrollSpeed[1]; the other secondary is measured but not counted.
			if (language == Language.Transliteration && cellData.language == Language.Transliteration) {
				mTotalRowNum += cellData.rowNum;
				float rowLength = cellData.cellTime.getRowsLength().length > 0 ? cellData.cellTime.getRowsLength()[0] : 0f;
				mScrollSpeed[1] = caculateScrollSpeed(rowLength, cellContentWidth, cellDelayTime);
			}
			
			if (language == Language.Translation && cellData.language == Language.Translation) {
				mTotalRowNum += cellData.rowNum;
				float rowLength = cellData.cellTime.getRowsLength().length > 0 ? cellData.cellTime.getRowsLength()[0] : 0f;
				mScrollSpeed[1] = caculateScrollSpeed(rowLength, cellContentWidth, cellDelayTime);
			}
			
		}
		// 歌词内容的高
		cellContentHeight = lineHeight * mTotalRowNum + (mTotalRowNum - 1)
				* rowMargin;
		// 歌词cell的高
		cellHeight = cellContentHeight + cellPaddingTop + cellPaddingBottom;
	}
	
	/**
	 * Recounts rows and heights after the language field changes, without re-measuring text, so it
	 * depends on measure() having already filled rowNum.
	 */
	public void updateCellHeightByLanguage() {
		mTotalRowNum = 0;
		CellData cellData;
		for (int i = 0; i < cellDataList.size(); i++) {
			cellData = cellDataList.get(i);
			
			if (cellData.language == Language.Origin) {
				mTotalRowNum += cellData.rowNum;
			}
			
			if (language == Language.Transliteration && cellData.language == Language.Transliteration) {
				mTotalRowNum += cellData.rowNum;
			}
			
			if (language == Language.Translation && cellData.language == Language.Translation) {
				mTotalRowNum += cellData.rowNum;
			}
			
		}
		// 歌词内容的高
		cellContentHeight = lineHeight * mTotalRowNum + (mTotalRowNum - 1) * rowMargin;
		// 歌词cell的高
		cellHeight = cellContentHeight + cellPaddingTop + cellPaddingBottom;
	}

	/**
	 * 设置行高
	 */
	public void setCellHeight(float cellHeight) {
		this.cellHeight = cellHeight;
		this.cellPaddingBottom = this.cellPaddingTop = (cellHeight - cellContentHeight) / 2;
	}

	/**
	 * 设置cell头部高度
	 */
	public void setCellHeaderHeight(boolean hasHeader, int cellHeaderHeight) {
		this.cellHeaderHeight = cellHeaderHeight;
		this.mHasCellHeader = hasHeader;
	}

	/**
	 * 设置最终的 开始位置，结束位置
	 */
	public void setStartPositionAndEndPosition(float startPosition,
			float endPosition) {
		this.mStartPosition = startPosition;
		this.mEndPosition = endPosition;
	}

	/** 增加歌词内容高 */
	public void addExtraContentHeight(float extraHeight) {
		cellContentHeight = lineHeight * mTotalRowNum + (mTotalRowNum - 1)
				* rowMargin + extraHeight;
	}
	
	public void setFakeBoldText(boolean fake) {
		mFakeBoldText = fake;
	}

	/**
	 * Ends the current word where the next word begins. For a row's last word it uses that word's
	 * begin + delay. On the final row it returns Integer.MAX_VALUE instead, so the last word stays
	 * current until play moves to another cell.
	 */
	private long getNextWordBeginTime(int row,CellData cellData,int rowLength,int column) {
		if(column == rowLength-1) {
			if(row == cellData.cellTime.getRowBeginTime().length-1) {
				return Integer.MAX_VALUE;
			}else {
				return cellData.cellTime.getRowWordBegin()[row][column]+cellData.cellTime.getRowWordDelay()[row][column];
			}
		}else {
			return cellData.cellTime.getRowWordBegin()[row][column+1];
		}
	}

	/**
	 * 绘制歌词行
	 */
	public void draw(Canvas canvas, float x, float y, float top, long currentPlayTime, BaseLyricView view, boolean render) {
		
		top += cellPaddingTop;
		float rowX = x;

		for (int i = 0; i < cellDataList.size(); i++) {
			CellData cellData = cellDataList.get(i);
			if (cellData == null)
				continue;
			
			if(cellData.language == Language.Translation && language != Language.Translation) {
				continue;
			}
			
			if(cellData.language == Language.Transliteration && language != Language.Transliteration) {
				continue;
			}
			
			for (int j = 0; j < cellData.rowNum; j++) {
				// Once the view filters out a row at this height, the rest of this language's rows
				// are skipped, but the next CellData is still tried.
				if (view.filterCellShow(top, this)) {
					break;
				}
				
				String mRowStr = cellData.getRowString()[j];
				if (view.getGravity() == Gravity.CENTER) {
					rowX = x + (cellContentWidth - cellData.cellTime.getRowsLengthByIndex(j)) / 2;
				} else if (view.getGravity() == Gravity.LEFT) {
					rowX = x;
				} else if (view.getGravity() == Gravity.RIGHT) {
					rowX = x + (cellContentWidth - cellData.cellTime.getRowsLengthByIndex(j));
				} else {
					// Any gravity other than CENTER, LEFT or RIGHT draws from x = 0, ignoring the
					// passed x.
					rowX = 0;
				}
									
				if(render) {//需要渲染
					long[] rowWordBegin = cellData.cellTime.getRowWordBegin()[j];
					long[] rowWordDelay = cellData.cellTime.getRowWordDelay()[j];
					long rowBeginTime = cellData.cellTime.getRowBeginTime()[j];
					// Word begin times are relative to the row's start, so progress inside the row
					// is play time minus the row's begin time.
					long lineProgress = currentPlayTime - rowBeginTime;
					float rowPlayEnd = 0;
					
					int rowLength = rowWordBegin.length;
					float[] wordsLength = cellData.cellTime.getWordsLength()[j];
					// Only Origin and Transliteration text gets the played-color sweep;
					// Translation rows are drawn in the static front color.
					boolean needPlayColor = (cellData.language == Language.Origin || cellData.language == Language.Transliteration) && view.isNeedRender(); 
					boolean needFlipRender = needPlayColor && view.isNeedRenderInTouch();
					boolean inThisRow = false, afterThisRow = false;
					// A row is current from its begin time until the next row's begin. The last
					// row has no successor, so it counts as current for any time strictly after
					// its begin, and afterThisRow stays false for it.
					if (j < cellData.cellTime.getRowWordBegin().length - 1) {
						inThisRow = currentPlayTime >=  rowBeginTime && currentPlayTime < cellData.cellTime.getRowBeginTime()[j + 1];
						afterThisRow = currentPlayTime>=cellData.cellTime.getRowBeginTime()[j+1];
					}else{
						inThisRow = currentPlayTime > rowBeginTime;
					}
					
					// In the Origin row being sung, during the final 100 ms before cellEndTime,
					// this asks the view to enlarge the next cell, unless the user is touching.
					if(i==0&&inThisRow){
							long tempTime = cellEndTime-currentPlayTime;
							if(tempTime > 0 && tempTime <= 100) {
								//播放大字体动画
								if(!view.isInTouch() && view.isPlayCellBig()) {
									view.playFontBigAnimation(index + 1, true,false,"scrollOffset");
								}
							}
							
					}
					
						
					int wordIndex = -1;
					float tmpWordWidth = 0f;
					// Finds the word being sung and how much of its width is lit. For example, a
					// word 80 px wide with a 400 ms delay, 100 ms into it, lights 80 * 100 / 400 =
					// 20 px; progress past the delay is capped at the full width. With a delay of
					// 0 or less, the whole word lights at once.
					for (int k = 0; needPlayColor && inThisRow && k < rowLength; k++) {
						long wordBeginTime = rowWordBegin[k];
						long wordEndTime = getNextWordBeginTime(j,cellData,rowLength,k);
						if (lineProgress >= wordBeginTime && lineProgress < wordEndTime) {// 当前文字开始渲染
							tmpWordWidth = wordsLength[k];
							wordIndex = k;
							float wordProgress = lineProgress - wordBeginTime;
							if (rowWordDelay[k] > 0) {
								if (wordProgress > rowWordDelay[k]) {
									wordProgress = rowWordDelay[k];
								}
								tmpWordWidth *= wordProgress / rowWordDelay[k];
							}
							break;
						}
					}

					if (j < 0 && j >= cellData.getWords().length) {
						LyricDebug.fail();
					}

					// Sums the widths of the words before the current one. With widths 50 and 60
					// before a word lit 20 px, the highlight ends at rowX + 130. When no word
					// matched, wordIndex is -1 and nothing is added.
					float accumulateTmpLen = 0f;
					for (int k = 0; k < wordIndex; k++) {
						accumulateTmpLen += wordsLength[k];
					}
					
					if (inThisRow) {// 正在唱的一行
						rowPlayEnd = accumulateTmpLen + tmpWordWidth + rowX;
						if(needFlipRender){
							drawDynamicString(canvas, mRowStr, rowX, top, rowPlayEnd,view.isFadeMode());
						}else{
							drawStaticString(canvas, mRowStr, rowX, top, needPlayColor?mUnPlayColor:mPlayFrontColor,view.isFadeMode());
						}
						
					} else {
						// 非正在唱的一行
						rowPlayEnd = rowX + cellData.cellTime.getRowsLengthByIndex(j);
						if(afterThisRow&&needFlipRender){
							drawDynamicString(canvas, mRowStr, rowX, top,rowPlayEnd,view.isFadeMode());
						}else{
							drawStaticString(canvas, mRowStr, rowX, top,needPlayColor?mUnPlayColor:mPlayFrontColor,view.isFadeMode());
						}
					}
					
				}else {
					//如果cell添加已经播放行变色特效，cellView变为终点后，此时所展示的值应该是已经全部渲染完毕
					drawStaticString(canvas, mRowStr, rowX, top, view.isShowPlayedColor()&&index<view.getCurrentIndex() ? mPlayedColor : mUnPlayColor,view.isFadeMode());					
				}
				
				// Reports the row's baseline offset, top minus the font top, so the view can add
				// its own drawing for each row.
				view.onRowDraw(canvas, this, i, j, rowX, top-this.top);
				top += lineHeight + rowMargin;	
			}
		}
	}
	
	/** 播放跑马灯效果 */
	public void drawMarquee(Canvas canvas, float x, float y, float top, long currentPlayTime, BaseLyricView view, boolean render) {
		
		canvas.save();
		canvas.clipRect(x, top, parentWidth - y, top + cellHeight);
		
		top += cellPaddingTop;
		float rowX = x;
		
		for (int i = 0; i < cellDataList.size(); i++) {
			CellData cellData = cellDataList.get(i);
			if (cellData == null)
				continue;

			if (cellData.language == Language.Translation && language != Language.Translation) {
				continue;
			}

			if (cellData.language == Language.Transliteration && language != Language.Transliteration) {
				continue;
			}
			
			for (int j = 0; j < cellData.rowNum; j++) {
				if (view.filterCellShow(top, this)) {
					break ;
				}
				
				String mRowStr = cellData.getRowString()[j];
				if (view.getGravity() == Gravity.CENTER) {
					// A row wider than the content starts at x even under CENTER or RIGHT gravity,
					// so the marquee scroll begins at the row's first word.
					if (cellData.cellTime.getRowsLengthByIndex(j) <= cellContentWidth) {
						rowX = x + (cellContentWidth - cellData.cellTime.getRowsLengthByIndex(j)) / 2;
					} else {
						rowX = x;
					}
				} else if (view.getGravity() == Gravity.LEFT) {
					rowX = x;
				} else if (view.getGravity() == Gravity.RIGHT) {
					if (cellData.cellTime.getRowsLengthByIndex(j) <= cellContentWidth) {
						rowX = x + (cellContentWidth - cellData.cellTime.getRowsLengthByIndex(j));
					} else {
						rowX = x;
					}
				} else {
					rowX = 0;
				}

				if (render) {
					long[] rowWordBegin = cellData.cellTime.getRowWordBegin()[j];
					long[] rowWordDelay = cellData.cellTime.getRowWordDelay()[j];
					long rowBeginTime = cellData.cellTime.getRowBeginTime()[j];
					long lineProgress = currentPlayTime - rowBeginTime;
					float rowPlayEnd = 0;

					int rowLength = rowWordBegin.length;
					float[] wordsLength = cellData.cellTime.getWordsLength()[j];
					boolean needPlayColor = (cellData.language == Language.Origin || cellData.language == Language.Transliteration) && view.isNeedRender();
					boolean needFlipRender = needPlayColor && view.isNeedRenderInTouch();
					boolean inThisRow = false, afterThisRow = false;
					if (j < cellData.cellTime.getRowWordBegin().length - 1) {
						inThisRow = currentPlayTime >= rowBeginTime && currentPlayTime < cellData.cellTime.getRowBeginTime()[j + 1];
						afterThisRow = currentPlayTime >= cellData.cellTime.getRowBeginTime()[j + 1];
					} else {
						inThisRow = currentPlayTime > rowBeginTime;
					}

					if (i == 0 && inThisRow) {
						long tempTime = cellEndTime - currentPlayTime;
						if (tempTime > 0 && tempTime <= 100) {
							// 播放大字体动画
							if (!view.isInTouch() && view.isPlayCellBig()) {
								view.playFontBigAnimation(index + 1, true, false, "scrollOffset");
							}
						}

					}

					
					int wordIndex = -1;
					float tmpWordWidth = 0f;
					for (int k = 0; needPlayColor && inThisRow && k < rowLength; k++) {
						long wordBeginTime = rowWordBegin[k];
						long wordEndTime = getNextWordBeginTime(j, cellData, rowLength, k);
						if (lineProgress >= wordBeginTime && lineProgress < wordEndTime) {// 当前文字开始渲染
							tmpWordWidth = wordsLength[k];
							wordIndex = k;
							float wordProgress = lineProgress - wordBeginTime;
							if (rowWordDelay[k] > 0) {
								if (wordProgress > rowWordDelay[k]) {
									wordProgress = rowWordDelay[k];
								}
								tmpWordWidth *= wordProgress / rowWordDelay[k];
							}
							break;
						}
					}

					if (j < 0 && j >= cellData.getWords().length) {
						LyricDebug.fail();
					}

					float accumulateTmpLen = 0f;
					for (int k = 0; k < wordIndex; k++) {
						accumulateTmpLen += wordsLength[k];
					}

					if (inThisRow) {// 正在唱的一行
						rowPlayEnd = accumulateTmpLen + tmpWordWidth + rowX;
						
						// The translation is saved and restored around this row only, so the
						// scroll never moves the other rows or the outer clip.
						canvas.save();
						int speedIndex = cellData.language == Language.Origin ? 0 : 1;
						float moveX = caculateScrollX(cellData.cellTime.getRowsLengthByIndex(j), rowPlayEnd, mScrollSpeed[speedIndex], speedIndex);
						canvas.translate(moveX, 0);
						if (needFlipRender) {
							drawDynamicString(canvas, mRowStr, rowX, top, rowPlayEnd, view.isFadeMode());
						} else {
							drawStaticString(canvas, mRowStr, rowX, top, needPlayColor?mUnPlayColor:mPlayFrontColor, view.isFadeMode());
						}
						canvas.restore();
					} else {
						// 非正在唱的一行
						rowPlayEnd = rowX + cellData.cellTime.getRowsLengthByIndex(j);
						if (afterThisRow && needFlipRender) {
							drawDynamicString(canvas, mRowStr, rowX, top, rowPlayEnd, view.isFadeMode());
						} else {
							drawStaticString(canvas, mRowStr, rowX, top, needPlayColor?mUnPlayColor:mPlayFrontColor, view.isFadeMode());
						}
					}

				}else {
					//如果cell添加已经播放行变色特效，cellView变为终点后，此时所展示的值应该是已经全部渲染完毕
					resetScrollInfo();
					drawStaticString(canvas, mRowStr, rowX, top, view.isShowPlayedColor()&&index<view.getCurrentIndex() ? mPlayedColor : mUnPlayColor,view.isFadeMode());					
				}
				
				view.onRowDraw(canvas, this, i, j, rowX, top - this.top);
				top += lineHeight + rowMargin;
			}
		}
		canvas.restore();
	}
	
	
	/**
	 * Scrolls in bursts of half the content width, each started when the highlight's on-screen end
	 * leaves half the width or less to its right. For example, with width 400 and a row 1000 wide,
	 * a highlight at 250 starts a 200 px burst, and mScrollX then grows by the speed each frame.
	 * Each burst is shortened so the total scroll never passes rowLength - width; once that limit
	 * is reached, bursts have length 0.
	 */
	private float caculateScrollX(float rowLength, float rowPlayEnd, float mScrollSpeed, int speedIndex) {
		if (isSplited) {
			return 0f;
		}

		float travelWidth = cellContentWidth;
		if (rowLength < travelWidth) {
			return 0f;
		}

		float currentPlayWidth = rowPlayEnd - mScrollX;
		float restWidth = cellContentWidth - currentPlayWidth;
		// A burst is still running, so the scroll advances by the speed each frame. When less than
		// a quarter of the width is left before the highlight reaches the right edge, the speed
		// doubles for that frame. The stored speed in mScrollSpeed is not changed.
		if ((mScrollX - mPreScrollX) < mScrollDistance) {
			if (restWidth < cellContentWidth / 4) {
				mScrollSpeed = this.mScrollSpeed[speedIndex] * 2;
			}
			mScrollX += mScrollSpeed;
		} else {
			// A highlight end in the first third of the width means a fresh row has started, so
			// any leftover scroll from the previous row is dropped.
			if (rowPlayEnd < cellContentWidth / 3) {
				resetScrollInfo();
			}
			
			if (restWidth <= cellContentWidth / 2) {
				mScrollDistance = cellContentWidth / 2;
				if (mScrollDistance + mScrollX >= rowLength - cellContentWidth) {
					mScrollDistance = rowLength - cellContentWidth - mScrollX;
				}
				mPreScrollX = mScrollX;
			} else {
				mScrollDistance = 0;
			}
		}

		return -mScrollX;
	}

	public void resetScrollInfo() {
		mScrollX = 0;
		mPreScrollX = 0;
		mScrollDistance = 0;
	}
	
	/** 自定义样式渲染 */
	public void drawCustom(Canvas canvas, float x, float y,
			float top, final long currentPlayTime, BaseLyricView view,boolean render, IDrawer drawer) {
		
		top += cellPaddingTop;
		float rowX = x;
		
		for (int i = 0; i < cellDataList.size(); i++) {
			CellData cellData = cellDataList.get(i);
			if(cellData.language == Language.Translation && language != Language.Translation) {
				continue;
			}
			
			if(cellData.language == Language.Transliteration && language != Language.Transliteration) {
				continue;
			}
			
			for (int j = 0; j < cellData.rowNum; j++) {
				if (view.filterCellShow(top, this)) {
					break;
				}
				
				if(view.getGravity() == Gravity.CENTER) {
					rowX = x + (cellContentWidth - cellData.cellTime.getRowsLengthByIndex(j)) / 2;
				}else if (view.getGravity() == Gravity.LEFT) {
					rowX = x;
				}else if(view.getGravity() == Gravity.RIGHT) {
					rowX = x + (cellContentWidth - cellData.cellTime.getRowsLengthByIndex(j));
				}else {
					rowX = 0;
				}

				drawer.draw(canvas, rowX, top, render,j, cellData,mPaint,view,this);
								
				view.onRowDraw(canvas, this, i,j, rowX, top-this.top);
				top += lineHeight + rowMargin;
			}			
		}
	}
	
	/**
	 * Android's setColor also replaces alpha, so in fade mode the alpha is applied after it;
	 * otherwise the color's own alpha is used.
	 */
	public void drawStaticString(Canvas canvas, String rowStr, float x,float y, int color, boolean fadeMode) {
		if (mVisibility != 0) {
			return ;
		}
		
		mPaint.setColor(color);
		if (fadeMode) {
			mPaint.setAlpha(mAlpha);
		}
		canvas.drawText(rowStr, x, y - top, mPaint);
	}
	
	/**
	 * 绘制动态渲染文字
	 */
	public void drawDynamicString(Canvas canvas, String rowStr, final float x,final float y,final float lineProgress, boolean fadeMode) {
		if (mVisibility != 0) {
			return ;
		}
		//绘制未播放颜色
		mPaint.setColor(mUnPlayColor);
		if (fadeMode) {
			//设置文字透明度
			mPaint.setAlpha(mAlpha);
		}
		canvas.drawText(rowStr, x, y - top, mPaint);
		// Fake bold is switched on only for the played overlay and switched off afterwards,
		// because mPaint is shared with all later text drawing.
		if(mFakeBoldText) {
			mPaint.setFakeBoldText(true);
			mTextRender.draw(canvas, mPaint, rowStr, top, x, y, lineProgress, cellHeight,mPlayFrontColor);
			mPaint.setFakeBoldText(false);
		}else {
			//绘制已经播放文字
			mTextRender.draw(canvas, mPaint, rowStr, top, x, y, lineProgress, cellHeight,mPlayFrontColor);	
		}
	}

	/**
	 * Works only on row 0, so it expects a single unsplit row. The CellChecker results replace
	 * that row's words and timing. The row stays whole if it fits cellMaxWidth or isSplited is
	 * false; otherwise it is broken into rows of roughly equal width, each with its own begin time
	 * and row-relative word times.
	 */
	private void measureCellData(CellData cellData,Paint paint) {
		float surWidth = cellMaxWidth;
		// With no rows, rowNum keeps whatever value it had before and the data is left as it is.
		if(cellData.getWords().length==0) {//有些行是空的
			return;
		}
		int length = cellData.getWords()[0].length;
		String[] words = new String[length];
		System.arraycopy(cellData.getWords()[0], 0, words, 0, length);
		long onceBeginTime = cellData.cellTime.getRowBeginTime()[0];
		long[] wordBegin = cellData.cellTime.getRowWordBegin()[0];
		long[] wordDelay = cellData.cellTime.getRowWordDelay()[0];
		
		CellChecker cellChecker = new CellChecker(words,wordBegin,wordDelay);
		cellChecker.checkAndResize();
		String[] wordsNew = cellChecker.getRowWords();
		long[] delayNew = cellChecker.getRowWordDelay();
		long[] beginNew = cellChecker.getRowWordBegin();
		LyricDebug.d("wordsLength: "+wordsNew.length+"  delayLength: "+delayNew.length+"  beginLength: "+beginNew.length);
		int wordsLength = wordsNew.length;
		float totalWidth = 0;
		float[] wordsWidth = new float[wordsLength];
		//计算单句长度
		for(int i=0;i<wordsLength;i++) {
			if (TextUtils.isEmpty(wordsNew[i])) {
				continue;
			}
			wordsWidth[i] = paint.measureText(wordsNew[i]);
			totalWidth += wordsWidth[i];
		}
		if(totalWidth<=surWidth||!isSplited) {
			cellData.getWords()[0] = wordsNew;
			cellData.cellTime.getRowWordBegin()[0] = beginNew;
			cellData.cellTime.getRowWordDelay()[0] = delayNew;
			cellData.rowNum = 1;
			return;
		}
		// Targets rows at 90% of the maximum width. For example, a total of 1500 with a maximum of
		// 600 gives ceil(1500 / 540) = 3 rows of about 500 each. More slots are added below if the
		// pieces do not fit.
		int newSize = (int)Math.ceil(totalWidth/(cellMaxWidth*0.9f));
		float betterSurWidth = totalWidth/newSize;//单张新句子平均应有长度
		String[][] newWords = new String[newSize][];
		long[] newBeginTime = new long[newSize];
		long[][] newBeginArr = new long[newSize][];
		long[][] newDelayArr = new long[newSize][];
		LyricDebug.d("need split to "+newSize+" line. better line surWidth: "+betterSurWidth);
		float tempWidth = 0;
		float tmpWordLen = 0;
		int wordIndex = -1;
		long tempBeginTime = onceBeginTime;
		int newWordsIndex = 0;
		for(int i=0;i<wordsLength;i++) {
			tmpWordLen = paint.measureText(wordsNew[i]);
			tempWidth+=tmpWordLen;
			if(tempWidth>betterSurWidth) {
				// A word that pushes the row past the full maximum width is cut inside itself. The
				// cut falls at the last space seen before the target width, or at the character
				// that reached it. The head ends the current row and the tail replaces word i with
				// begin 0, so the tail is measured again when i-- repeats this index.
				if(tempWidth>cellMaxWidth) {//单个词超出屏宽则拆词
					String expWord = wordsNew[i];
					LyricDebug.e("expWord: "+expWord);
					char[] charArr = expWord.toCharArray();
					int charArrLength = charArr.length;
					float tmpTempWidth = 0;
					float tempPosition = 0;
					tempWidth-=paint.measureText(wordsNew[i]);//在拆词情况下，得到前不满一句时的总长度
					for(int m=0;m<charArr.length;m++) {
						if(charArr[m]==' ') {
							tempPosition = m;
						}
						tmpTempWidth += paint.measureText(charArr,m,1);
						if(tempWidth+tmpTempWidth>=betterSurWidth&&m!=charArr.length-1) {
							//拆词
							if(tempPosition!=0) {
								m = (int)tempPosition;
							}
							long tmpDelayTime = delayNew[i];
							// The head keeps delay * m / length of the word's time and the
							// tail gets the rest. For example, delay 600, 6 chars and m = 3 give
							// 300 to each part.
							long freeDelayTime = tmpDelayTime-(long)((float)tmpDelayTime/charArrLength *m);
							tmpDelayTime = tmpDelayTime-freeDelayTime;
							String tmpWord = new String(charArr,0,m);
							String freeWord = new String(charArr,m,charArrLength-m);
							LyricDebug.d("tmpWord: "+tmpWord+"  tmpDelay: "+tmpDelayTime+"  freeWord: "+freeWord+"  freeDelayTime: "+freeDelayTime);
							//新句子长度加1
							//填充新字符串数组
							int tempLength = i-wordIndex-1;
							newWords[newWordsIndex] = new String[tempLength+1];
							newBeginArr[newWordsIndex] = new long[tempLength+1];
							newDelayArr[newWordsIndex] = new long[tempLength+1];
							if(tempLength>0) {
								System.arraycopy(wordsNew, wordIndex+1, newWords[newWordsIndex], 0, tempLength);
								System.arraycopy(delayNew, wordIndex+1, newDelayArr[newWordsIndex], 0 , tempLength);
								System.arraycopy(beginNew, wordIndex+1, newBeginArr[newWordsIndex], 0, tempLength);
							}
							newWords[newWordsIndex][tempLength] = tmpWord;
							if(tempLength==0) {
								newBeginArr[newWordsIndex][tempLength] = 0;
							}else {
								newBeginArr[newWordsIndex][tempLength] = newBeginArr[newWordsIndex][tempLength-1]+newDelayArr[newWordsIndex][tempLength-1];
							}
							newBeginTime[newWordsIndex] = tempBeginTime;
							newDelayArr[newWordsIndex][tempLength] = tmpDelayTime;
							// The next row's absolute start is this row's start plus its last
							// word's begin and delay, that is, where its final word ends.
							tempBeginTime += getArrayPrewData(newBeginArr[newWordsIndex])+getArrayPrewData(newDelayArr[newWordsIndex]);
							//填充下一个字符串的初始数组值
							wordsNew[i] = freeWord;
							beginNew[i] = 0;
							delayNew[i] = freeDelayTime;
							//延迟后面的所有词组时间差
							delayAllWords(beginNew, tempBeginTime-onceBeginTime, i+1);
							wordIndex=i-1;
							break;
						}
					}
					//重新处理被拆开词的剩余部分
					i--;
				}else{//在不许拆词时的临界处理
					
					// The word that crossed the target stays on the current row, which runs from
					// wordIndex + 1 through i inclusive.
					int tempLength = i-wordIndex;
					LyricDebug.d("copy length: "+tempLength);
					newWords[newWordsIndex] = new String[tempLength];
					newBeginArr[newWordsIndex] = new long[tempLength];
					newDelayArr[newWordsIndex] = new long[tempLength];
					System.arraycopy(wordsNew, wordIndex+1, newWords[newWordsIndex], 0, tempLength);
					System.arraycopy(beginNew, wordIndex+1, newBeginArr[newWordsIndex], 0, tempLength);
					System.arraycopy(delayNew, wordIndex+1, newDelayArr[newWordsIndex], 0 , tempLength);
					newBeginTime[newWordsIndex] = tempBeginTime;
					tempBeginTime += getArrayPrewData(newBeginArr[newWordsIndex])+getArrayPrewData(newDelayArr[newWordsIndex]);
					wordIndex=i;
					//延迟后面的所有词组时间差
					delayAllWords(beginNew, tempBeginTime-onceBeginTime, wordIndex+1);
				}
				newWordsIndex++;
				//数组增长
				if(newWordsIndex==newSize) {
					newSize++;
					String[][] tempWordsArr = new String[newSize][];
					long[] tempBeginArr = new long[newSize];
					long[][] tempBeginArr2 = new long[newSize][];
					long[][] tempDelayArr = new long[newSize][];
					System.arraycopy(newWords, 0, tempWordsArr, 0, newWords.length);
					System.arraycopy(newBeginTime, 0, tempBeginArr, 0, newBeginTime.length);
					System.arraycopy(newBeginArr, 0, tempBeginArr2, 0, newBeginArr.length);
					System.arraycopy(newDelayArr, 0, tempDelayArr, 0, newDelayArr.length);
					
					newWords = tempWordsArr;
					newBeginTime = tempBeginArr;
					newBeginArr = tempBeginArr2;
					newDelayArr = tempDelayArr;
				}	
				// onceBeginTime becomes the new row's absolute start, so the next call to
				// delayAllWords subtracts only time used since then. tempWidth restarts at zero
				// for the new row.
				onceBeginTime = tempBeginTime;
				tempWidth = 0;
			}
			//填补最后一个字符串
			if(i==wordsLength-1) {//到达数组末尾
				// After the last word, whatever follows the last closed row becomes the final row;
				// if the last word itself closed a row, nothing is left to copy.
				int tempLength = wordsLength-wordIndex-1;
				if(tempLength>0&&tempLength>0) {
					LyricDebug.d("copy length: "+tempLength+" words length: "+wordsNew.length);
					newBeginTime[newWordsIndex] = tempBeginTime;
					newWords[newWordsIndex] = new String[tempLength];
					newBeginArr[newWordsIndex] = new long[tempLength];
					newDelayArr[newWordsIndex] = new long[tempLength];
					System.arraycopy(wordsNew, wordIndex+1, newWords[newWordsIndex], 0, tempLength);
					System.arraycopy(beginNew, wordIndex+1, newBeginArr[newWordsIndex], 0, tempLength);
					System.arraycopy(delayNew, wordIndex+1, newDelayArr[newWordsIndex], 0 , tempLength);
				}
			}
		}
		String[][] newWordsTmp = newWords;
		long[] newBeginTimeTmp = newBeginTime;
		long[][] newBeginArrTmp = newBeginArr;
		long[][] newDelayArrTmp = newDelayArr;
		//确定是有几句话
		int reduceCount = 0;
		// Slots are filled in order, so the first null marks where the used rows end and every
		// later slot is unused.
		for(int i=0;i<newWords.length;i++) {
			if(newWords[i]==null) {
				break;
			}
			reduceCount++;
		}
		reduceCount = newWordsTmp.length-reduceCount;
		newWordsTmp = CellUtils.removeEndLength(newWords, reduceCount);
		newBeginTimeTmp = CellUtils.removeEndLength(newBeginTime, reduceCount);
		newBeginArrTmp = CellUtils.removeEndLength(newBeginArr, reduceCount);
		newDelayArrTmp = CellUtils.removeEndLength(newDelayArr, reduceCount);
		cellData.setWords(newWordsTmp);
		cellData.cellTime.setRowBeginTime(newBeginTimeTmp);
		cellData.cellTime.setRowWordBegin(newBeginArrTmp);
		cellData.cellTime.setRowWordDelay(newDelayArrTmp);
		cellData.rowNum = newWordsTmp.length;
	}

	//延迟后面的所有词组时间差
	private long[] delayAllWords(long[] beginArr,long delayTime,int index) {
		long[] tmpBeginArr = beginArr;
		LyricDebug.assertNotNull(tmpBeginArr);
		int tmpBeginArrLength = tmpBeginArr.length;
		int innerIndex = index;
		for (; index < tmpBeginArrLength && innerIndex < tmpBeginArrLength; innerIndex++) {
			tmpBeginArr[innerIndex] -= delayTime;
		}
		return tmpBeginArr;
	}

	/** 获得数组的最后一位 */
	private long getArrayPrewData(long[] data) {
		LyricDebug.assertNotNull(data);
		return data[data.length - 1];
	}
	
	/**
	 * Empty or null words get width 0 and add nothing to the row length, so they never widen the
	 * highlight or move gravity placement. The draw methods read these arrays, which makes this a
	 * required step after any split.
	 */
	private void setEachWordWidth(CellData cellData) {
		String[][] wordsArr = cellData.getWords();
		
		int rowNum = wordsArr.length;
		float[] eachRowLength = new float[rowNum];
		float[][] eachWordLenth = new float[rowNum][];
		
		for(int j=0; j<rowNum;j++) {
			float rowLength = 0;
			int wordNum = wordsArr[j].length;
			float[] wordLength = new float[wordNum];
			for(int i=0; i<wordNum; i++) {
				if (TextUtils.isEmpty(wordsArr[j][i])) {
					continue;
				}
				float len = mPaint.measureText(wordsArr[j][i]);
				rowLength += len;
				wordLength[i] = len;
			}
			eachRowLength[j] = rowLength;
			eachWordLenth[j] = wordLength;
		}
		
		cellData.cellTime.setRowsLength(eachRowLength);
		cellData.cellTime.setWordsLength(eachWordLenth);
	}

	public long getCellBeginTime() {
		return cellBeginTime;
	}

	public long getCellEndTime() {
		return cellEndTime;
	}
	
	public long getCellRealEndTime() {
		return cellRealEndTime;
	}

	/**
	 * 取得cell高
	 */
	public float getCellHeight() {
		return cellHeight;
	}

	/**
	 * 取得内容高
	 */
	public float getCellContentHeight() {
		return cellContentHeight;
	}

	/**
	 * 单行高
	 */
	public float getLineHeight() {
		return lineHeight;
	}

	/**
	 * 取得最终Position位置
	 */
	public float getEndPosition() {
		return mEndPosition;
	}

	/**
	 * 取得当前cellview距离顶部的位置
	 */
	public float getStartPosition() {
		return mStartPosition;
	}
	
	/**
	 * 返回当前正在唱的行的开始位置
	 */
	public float getCellLineStartPosition(long currentPlayTime) {
		CellData cellData = cellDataList.get(0);
		int lineNum = 0;
		float cellPaddingTop = this.cellPaddingTop;
		//唱到第几行了
		for (int i = 0; i < cellData.rowNum; i++) {
			long[] rowWordBegin = cellData.cellTime.getRowWordBegin()[i];
			long rowBeginTime = cellData.cellTime.getRowBeginTime()[i];
			//当前播放时间大于某一行的开始时间，同时小于其之后行的开始时间，即正在唱此行
			//是否正在唱当前行
			boolean inThisRow = false;
			if (i < cellData.cellTime.getRowWordBegin().length - 1) {
				inThisRow = currentPlayTime >= rowBeginTime && currentPlayTime < cellData.cellTime.getRowBeginTime()[i + 1];
			}else{
				inThisRow = currentPlayTime > rowBeginTime;
			}
			
			if (inThisRow) {
				lineNum = i;
				break;
			}
		}
		
		for (int i = 0; i < lineNum; i++) {
			cellPaddingTop += lineHeight + rowMargin;
		}
		
		//补上部分行间距
		return mStartPosition + cellPaddingTop - rowMargin/2;
	}

	public void setVisibility(int visibility) {
		mVisibility = visibility;
	}

	public boolean isShown() {
		return mVisibility == 0;
	}
	
	public long getCellDelayTime() {
		return cellDelayTime;
	}
	
	public int getTotalRowNum() {
		return mTotalRowNum;
	}
	
	public float getTop() {
		return top;
	}
	
	public float getLineHeightCutDescent() {
		return lineHeightCutDescent;
	}
	
	/**
	 * Gives pixels per frame over the cell's duration in milliseconds; the 1000 / 14 factor
	 * matches 14 ms per frame. For example, a row 1000 px wide over 5000 ms moves about 14.3 px
	 * per frame. Rows that fit get speed 0.
	 */
	private float caculateScrollSpeed(float rowLength, float travelWidth, float stringShowTime) {
		if (rowLength < travelWidth) {
			return 0f;
		}
		
		return rowLength * 1000 / 14 / stringShowTime;
	}
}
