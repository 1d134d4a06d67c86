/*
 * Draws one wrapped segment of a lyric line word by word. Words before the current highlight word
 * use the highlight color, later words keep the normal color, and the current word is enlarged
 * around its center and filled with the highlight color from left to right through a clip. Before
 * each highlighted draw, updateHighLightWordAndPercentage maps the AttachInfo highlight word and
 * percentage onto split-word positions across all wrapped segments. getScaleSize and
 * getScalePercentage turn the word's progress into a size factor. Size, color and alpha are set on
 * the shared paint before each draw.
 */
package com.zaltatro.framework.lyric4.cell.lyric;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.zaltatro.framework.lyric4.AttachInfo;
import com.zaltatro.framework.lyric4.cell.breakline.LyricLineInfo;
import com.zaltatro.framework.lyric4.cell.breakline.LyricWord;
import com.zaltatro.framework.lyric4.cell.breakline.WrapLineStrategy;

/**
 * 逐字缩放并变色的换行歌词单元
 */
public class ScaleWordWrapLineCell extends WrapLineCell {
	/**
	 * Peak growth of the current word: the size factor reaches 1.0 + 0.3 = 1.3 at half progress.
	 */
	private static final float SCALE_SIZE = 0.3f;
	public ScaleWordWrapLineCell(Context context, String[] lyricChar, AttachInfo attachInfo, int line) {
		super(context, lyricChar, attachInfo, line);
		
		// The strategy gets zero extra width before it is stored in mBreakLineStrategy.
		WrapLineStrategy newLineBreakStrategy = new WrapLineStrategy();
		newLineBreakStrategy.setExtraWidth(0); // 不额外扩展宽度
		mBreakLineStrategy = newLineBreakStrategy;
	}

	@Override
	protected void drawLyricLine(Canvas canvas, LyricLineInfo lyricLineInfo, String line, float x, float y,
			Paint paint, int startIndex, int endIndex, RectF lyricRectF) {
		float curXScroll = 0; // x轴偏移
		
		// 判断当前行是否为高亮行
		mIsHighLighting = (getAttachInfo().getCurrentHighLightLine() == mLine);
		// The highlight check and the index update run on every draw, because the current line,
		// word and percentage are read from the shared AttachInfo each time.
		if (mIsHighLighting) {
			// 每次重绘的时候都要重新计算正确的高亮词索引对应的子词索引
			updateHighLightWordAndPercentage();
			
			// mHighLightWordIndex counts split words over all segments, and this segment holds
			// positions [startIndex, endIndex). An index below startIndex means playback has not
			// reached this segment yet.
			if (mHighLightWordIndex < startIndex) {
				// 正常
				paint.setColor(getAttachInfo().getTextColor());
				paint.setAlpha(getAlphaValue());
				paint.setTextSize(getAttachInfo().getTextSize());
				for (int i = 0; i < lyricLineInfo.getLyricWords().length; i++) {
					if (mAttachInfo.isStroke()) {
						// The stroke copy is drawn first, shifted left and down by the stroke
						// size, so the main text is painted over it.
						canvas.drawText(lyricLineInfo.getLyricWords()[i].getLyricWord(), x + curXScroll + lyricLineInfo.getExtraWidth() 
								- mAttachInfo.getStrokeSize(), y + mAttachInfo.getStrokeSize(), getStrokePaint());
					}
					canvas.drawText(lyricLineInfo.getLyricWords()[i].getLyricWord(), x + curXScroll + lyricLineInfo.getExtraWidth(), y, paint);
					// 记录累积的x轴偏移
					curXScroll +=  lyricLineInfo.getLyricWords()[i].getLyricWordWidth();
				}				
			} else if (mHighLightWordIndex < endIndex) {
				// Converts to a position inside this segment; for example, with startIndex 4 and
				// index 6, the word at i = 2 is the current one.
				int highLightWordIndex = mHighLightWordIndex - startIndex;
				// Turns the 0–100 percentage into a fraction, so 75 becomes 0.75.
				float curHighLightWordPercentage = mHighLightWordPercentage * 1.0f / 100;
				for (int i = 0; i < lyricLineInfo.getLyricWords().length; i++) {
					if (i < highLightWordIndex) {
						// 在highLightWordIndex之前的词
						if (mAttachInfo.isStroke()) {
							canvas.drawText(lyricLineInfo.getLyricWords()[i].getLyricWord(), x + curXScroll + lyricLineInfo.getExtraWidth()
									- mAttachInfo.getStrokeSize(), y + mAttachInfo.getStrokeSize(), getStrokePaint());
						}
						paint.setColor(getAttachInfo().getTextHighLightColor());
						paint.setAlpha(getAlphaValue());
						paint.setTextSize(getAttachInfo().getTextSize());
						canvas.drawText(lyricLineInfo.getLyricWords()[i].getLyricWord(), x + curXScroll + lyricLineInfo.getExtraWidth(), y, paint);
					} else if (i == highLightWordIndex) {
						// 对应的子词逐字变色
						paint.setTextSize(getAttachInfo().getTextSize() * getScaleSize(curHighLightWordPercentage));
						// The word is measured at the enlarged size, while getLyricWordWidth holds
						// its width at normal size.
						float newTextWidth = paint.measureText(lyricLineInfo.getLyricWords()[i].getLyricWord());
						// 需始终以中心为轴
						float offset = (newTextWidth - lyricLineInfo.getLyricWords()[i].getLyricWordWidth()) / 2.0f;
						RectF highLightRectF = new RectF();
						highLightRectF.left = x + curXScroll - offset;
						highLightRectF.right = highLightRectF.left + newTextWidth;
						highLightRectF.top = lyricRectF.top - offset;
						highLightRectF.bottom = lyricRectF.bottom + offset; // 高宽随缩放一起扩大
						
						// 居中保证不会跑位,即扩展的时候始终以中心为基点扩展
						Paint.FontMetrics wordMetrics = paint.getFontMetrics();
						float textLeft = highLightRectF.left;
						// The baseline centers the enlarged text vertically in the box: box center
						// plus half the font height, minus the descent below the baseline.
						float textBottom = highLightRectF.top + (highLightRectF.bottom - highLightRectF.top) / 2.0f + (wordMetrics.bottom - wordMetrics.top) / 2.0f - wordMetrics.bottom;
						
						if (mAttachInfo.isStroke()) {
							Paint strokePaint = getStrokePaint();
							// The stroke paint gets the same enlarged size, so its copy matches
							// the scaled word.
							strokePaint.setTextSize(getAttachInfo().getTextSize() * getScaleSize(curHighLightWordPercentage));
							canvas.drawText(lyricLineInfo.getLyricWords()[i].getLyricWord(), textLeft - mAttachInfo.getStrokeSize(), 
									textBottom + mAttachInfo.getStrokeSize(), strokePaint);
						}
						// The word is drawn twice: first whole in the normal color, then in the
						// highlight color clipped to its sung part. save/restore keeps the clip to
						// this word only.
						paint.setColor(getAttachInfo().getTextColor());
						paint.setAlpha(getAlphaValue());
						canvas.drawText(lyricLineInfo.getLyricWords()[i].getLyricWord(), textLeft, textBottom, paint);
						canvas.save();
						// The clip keeps the sung fraction of the width; for example, 52 px at
						// 0.75 leaves the left 39 px.
						highLightRectF.right = highLightRectF.left + newTextWidth * curHighLightWordPercentage;
						canvas.clipRect(highLightRectF);
						paint.setColor(getAttachInfo().getTextHighLightColor());
						paint.setAlpha(getAlphaValue());
						canvas.drawText(lyricLineInfo.getLyricWords()[i].getLyricWord(), textLeft, textBottom, paint);
						canvas.restore();
					} else if (i > highLightWordIndex) {
						// 在highLightWordIndex之后的词
						if (mAttachInfo.isStroke()) {
							canvas.drawText(lyricLineInfo.getLyricWords()[i].getLyricWord(), x + curXScroll 
									+ lyricLineInfo.getExtraWidth() - mAttachInfo.getStrokeSize(), y + mAttachInfo.getStrokeSize(), getStrokePaint());
						}
						// The size is reset because the current word left an enlarged size on the
						// shared paint.
						paint.setColor(getAttachInfo().getTextColor());
						paint.setAlpha(getAlphaValue());
						paint.setTextSize(getAttachInfo().getTextSize());
						canvas.drawText(lyricLineInfo.getLyricWords()[i].getLyricWord(), x + curXScroll + lyricLineInfo.getExtraWidth(), y, paint);
					}
					// 记录累积的x轴偏移
					curXScroll +=  lyricLineInfo.getLyricWords()[i].getLyricWordWidth();
				}
			} else {
				// 高亮
				paint.setColor(getAttachInfo().getTextHighLightColor());
				paint.setAlpha(getAlphaValue());
				paint.setTextSize(getAttachInfo().getTextSize());
				// The highlight word is at or beyond endIndex, so every word of this segment has
				// been sung and is drawn in the highlight color.
				for (int i = 0; i < lyricLineInfo.getLyricWords().length; i++) {
					if (mAttachInfo.isStroke()) {
						canvas.drawText(lyricLineInfo.getLyricWords()[i].getLyricWord(), x + curXScroll + lyricLineInfo.getExtraWidth() 
								- mAttachInfo.getStrokeSize(), y + mAttachInfo.getStrokeSize(), getStrokePaint());
					}
					canvas.drawText(lyricLineInfo.getLyricWords()[i].getLyricWord(), x + curXScroll + lyricLineInfo.getExtraWidth(), y, paint);
					// 记录累积的x轴偏移
					curXScroll +=  lyricLineInfo.getLyricWords()[i].getLyricWordWidth();
				}
				
				paint.setColor(getAttachInfo().getTextColor());
				paint.setAlpha(getAlphaValue());
			}
		} else {
			// 正常
			paint.setColor(getAttachInfo().getTextColor());
			paint.setAlpha(getAlphaValue());
			paint.setTextSize(getAttachInfo().getTextSize());
			for (int i = 0; i < lyricLineInfo.getLyricWords().length; i++) {
				if (mAttachInfo.isStroke()) {
					canvas.drawText(lyricLineInfo.getLyricWords()[i].getLyricWord(), x + curXScroll + lyricLineInfo.getExtraWidth() 
							- mAttachInfo.getStrokeSize(), y + mAttachInfo.getStrokeSize(), getStrokePaint());
				}
				canvas.drawText(lyricLineInfo.getLyricWords()[i].getLyricWord(), x + curXScroll + lyricLineInfo.getExtraWidth(), y, paint);
				// 记录累积的x轴偏移
				curXScroll +=  lyricLineInfo.getLyricWords()[i].getLyricWordWidth();
			}	
		}
	}
	
	private float getScaleSize(float percentage) {
		// For example, a fraction of 0.25 gives a scale percentage of 0.5 and a factor of 1.15.
		return (1.0f + getScalePercentage(percentage) * SCALE_SIZE);
	}
	
	private void updateHighLightWordAndPercentage() {
		// With a single segment, the AttachInfo word index and percentage are used as they are.
		if (mLyricLineInfo.length == 1) {
			// 只有一行时,无须再进行高亮词索引的计算
			mHighLightWordIndex = getAttachInfo().getCurrentHighLightWord();
			mHighLightWordPercentage = getAttachInfo().getCurrentHighLightPercentage();
		} else {
			// Counts the split words whose getIndex is below the current highlight word and those
			// equal to it, across all segments. Several split words can share one index. break
			// only ends the current segment's loop, so the next segment is still scanned.
			int preLineOffsetIndex = 0; // 高亮词之前的词数
			int correctIndexCount = 0; // 与当前高亮词对应的词数
			
			for (LyricLineInfo curLineInfo : mLyricLineInfo) {
				LyricWord[] lyricWords = curLineInfo.getLyricWords();
				for (LyricWord word : lyricWords) {
					// 对比正确的高亮词
					if (word.getIndex() < getAttachInfo().getCurrentHighLightWord()) {
						preLineOffsetIndex++;
					} else if (word.getIndex() == getAttachInfo().getCurrentHighLightWord()) {
						correctIndexCount++;
					} else if (word.getIndex() > getAttachInfo().getCurrentHighLightWord()) {
						break;
					}
				}
			}
			// Only one piece carries the index, so its position is the number of words counted
			// before it.
			if (correctIndexCount == 1) {
				// 只对应了其中一个词
				mHighLightWordIndex = preLineOffsetIndex;
				mHighLightWordPercentage = getAttachInfo().getCurrentHighLightPercentage();
			} else {
				// 同一个正确高亮词对应了多个词,按进度决定高亮到第几个词
				int preOffsetWords = getAttachInfo().getCurrentHighLightPercentage() * correctIndexCount / 100;
				mHighLightWordIndex = preLineOffsetIndex + preOffsetWords;
				mHighLightWordPercentage = 100;
			}
		}
			
		
	}
	
	private float getScalePercentage(float percentage) {
		// Gives a triangle curve: 0 maps to 0, 0.5 to the peak 1, and 1 back to 0.
		if (percentage <= 0.5) {
			// 前半段逐渐放大
			return percentage * 2;
		} else if (percentage > 0.5) {
			// 后半段逐渐缩小
			return (1 - percentage) * 2;
		}
		
		if (percentage > 1) {
			return 1.0f;
		}
		
		if (percentage < 0) {
			return 0;
		}
		
		return percentage;
	}
}
