/*
 * Draws timed lyric rows as stacked "cells", marks the row being played, and scrolls so that row
 * sits on a reference line (mStartOffset). setLyricData builds one CellView per row in
 * mSparseArrayCell, keyed 0..n-1, and measures and positions them once layout has happened;
 * otherwise onLayout does it. syncLyric2 maps a play time to a row with findIndexByTime and asks
 * scrollToCellIndex to move there, animated through mScroller and advanced by computeScroll, or
 * snapped by the next idle drawLyric. Each cell's screen top is its content start plus
 * mStartOffset minus mScrollOffset, and drawAllCell adds an animated scale, fade alpha and
 * temporary colour overrides. Many protected methods return fixed defaults so subclasses can
 * change behaviour.
 */
package com.zaltatro.framework.lyric3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.zaltatro.framework.lyric.ILyricView;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.loader.language.Language;
import com.zaltatro.framework.lyric2.ISurLyricSync;
import com.zaltatro.framework.lyric2.render.cell.CellUtils;
import com.zaltatro.framework.lyric3.cell.CellRect;
import com.zaltatro.framework.lyric3.cell.CellView;
import com.zaltatro.framework.lyric3.drawer.IDrawer;
import com.zaltatro.framework.lyric3.render.ClipRender;
import com.zaltatro.framework.lyric3.render.IRender;
import com.zaltatro.framework.lyric3.util.DrawerMode;
import com.zaltatro.framework.lyric3.util.StartOffsetMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Touch, drag and fling flags are only read here; subclasses set them and this class decides from
 * them whether to follow the playing row or the row under the reference line.
 */
public class BaseLyricView extends View implements ILyricView, ISurLyricSync {
	/** 解除锁定的时间状态 */
	public final int MSG_UNLOCK_TIME = 0x123;
	/** 当前行字体放大 */
	public final int MSG_PLAY_CELL_BIG = 0x124;
	/** 停止fling */
	public final int MSG_STOP_FLING = 0x125;
	/** 解除滚动锁定 */
	public final int MSG_UNLOCK_SCROLL = 0x126;
	/** fling 动画 */
	public final int MSG_FLING_RUNNABLE = 0x127;
	
	protected Scroller mScroller;
	/**
	 * Duration in milliseconds of an animated scrollBy; FAST_SCROLL_DURATION replaces it when
	 * mFastScroll is set.
	 */
	public final int SCROLL_DURATION = 500;
	public final int FAST_SCROLL_DURATION = 60;
	public final int FONT_SCALE_DURATION = 300;//字体放大效果 毫秒数
	/**
	 * One decelerate curve is shared by mScroller and by the row-enlarge progress in drawAllCell.
	 */
	private Interpolator mDecelerateInterpolator;

	/**
	 * Copied into mDefaultMsg by init and drawn by drawDefaultMsg while there are no cells.
	 */
	public final String DEFAULT_MSG = "乐听,传播好音乐";

	/** 处理解锁和字体放大消息 */
	protected Handler mUIHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
				case MSG_UNLOCK_TIME:
					mLockCurrentTime = false;
					break;
				case MSG_PLAY_CELL_BIG: {
					// Reads the row index from the message Bundle; a message without the key
					// yields 0.
					int cellIndex = msg.getData().getInt("cellIndex");
					// Passing true for useDrawingTime restarts the enlarge animation from the
					// current frame time.
					playFontBigAnimation(cellIndex, true, false, "startFling");
					break;
				}
				case MSG_UNLOCK_SCROLL:
					mLockScroll = false;
					break;
				default:
					break;
			}
		}
	};

	/** 歌曲数据 */
	protected LyricData mLyricData;
	/**字体画笔 */
	protected TextPaint mTextPaint; //文字画笔
	protected Paint mCommonPaint;
	protected float mTextSize; //文字大小
	protected String mDefaultMsg;//没有歌词时的提示文字
	/**
	 * Recomputed from mTextPaint whenever the text size changes; feeds getNormalCellHeight and the
	 * MIDDLE start offset.
	 */
	protected float mWordHeight;//单个字符的高度

	/** 当前播放行 */
	protected int mCurrentIndex;
	/** 当前播放时间 */
	protected long mCurrentPlayTime;
	/**歌词Y方向偏移量  */
	protected float mScrollOffset;
	/**中心线位置 */
	protected float mStartOffset;
	/**滚动状态下 中心线所在行 */
	protected int mScrollCurrentIndex;

	protected float mRowMargin = 0.0F;//行间距

	/**
	 * Split in half between the top and bottom space of every cell when the cell is measured.
	 */
	protected float mCellMargin = 50.0F;//cell (歌词块 )间距

	protected int mPlayFrontColor; //歌词播放数据/前景  字体颜色
	protected int mUnPlayColor; //歌词未播放部分   字体颜色
	protected int mPlayedColor;//歌词播放完部分    字体颜色
	protected boolean mShowPlayedColor;										//是否显示已播放部分
	protected boolean mShowHighLightPlayColor;								//显示高亮的播放颜色
	protected int mHighLightPlayColor;										//高亮的播放颜色

	/**
	 * -1 means no row is enlarged, because no cell index matches it in drawAllCell.
	 */
	protected int mFontBigIndex;								//放大字体的index
	protected int mMinIndex;									//显示的最小index
	protected int mMaxIndex;									//显示的最大index

	/**
	 * Inclusive row range that checkLimit clamps the visible range to; -1 on either end turns the
	 * clamp off.
	 */
	protected int mCutStartIndex;
	protected int mCutEndIndex;

	/**
	 * Times resolved into mCutStartIndex and mCutEndIndex each time initCellData runs; -1 means
	 * not set.
	 */
	protected long mCutStartTime;
	protected long mCutEndTime;

	/**
	 * Set by setMaxRow; when not -1, checkLimit forces the last drawn row to mCurrentIndex plus
	 * this count minus 1.
	 */
	private int mMaxCellNum;									//最大显示几行

	/**
	 * Caps the measured height in onMeasure only under AT_MOST and only when positive.
	 */
	private int mMaxCellLine = -1;							//限制默认最大几行

	protected int mTouchIndex;						//点击拖动行 对应的歌词行index
	protected int mTouchPlayIndex;                  //点击拖动的当前播放行

	protected boolean mIsTouching;                  //是否处于触摸状态
	protected boolean mIsBeingDrag; 				//是否处于拖动状态
	protected boolean mScrolling;					//是否正在进行滚动动画
	protected boolean mLyricLoaded;					//歌词是否已经加载
	protected boolean mFastScroll;					//快速滚动
	private long mScrollStartTime; 				//滚动动画开始时间
	protected boolean mPlayCellBig;					//当前播放歌词字体放大
	/**
	 * Frame time at which the enlarge animation of mFontBigIndex began; drawAllCell divides the
	 * elapsed time by FONT_SCALE_DURATION.
	 */
	private long mFontScaleStartTime;			    //大小变化start时间
	protected boolean mNeedRender;					//是否需要隐藏特效设置 默认是true,会有特效,不需要设为false
	protected boolean mNeedRenderInTouch;			//触摸状态下是否需要渲染,默认false,为true的话,拖动状态下也会渲染
	protected boolean mLockCurrentTime;             //currentTime 是否锁定
	protected boolean mNeedScrollAnimation;			//是否需要滚动动画
	protected boolean mFling;						//是否fling
	protected float mFlingTime;
	protected boolean mFadeMode; 					//渐隐渐现
	protected boolean mLockScroll;
	
	/**歌词滚动监听器 */
	protected OnKtvScrollListener mKtvScrollListener;

	//以下参数都是静态参数,也就是说是创建后固定不变的
	protected int mScreenWidth;
	protected int mScreenHeight;

	/**
	 * Effective scale of the enlarged row, recomputed by setMatrix for every cell it scales.
	 */
	private float mScale = 0.0F;								//放大倍数

	/** 滑动停止后回调的Runnable */
	protected CallSlideStopRunnable mCallSlideStopRunnable = new CallSlideStopRunnable();


	/**
	 * Built by initCellData with contiguous keys from 0 to rows-1, so the size also serves as the
	 * row count in loops.
	 */
	protected SparseArray<CellView> mSparseArrayCell;//构建缓存cell对象

	/**
	 * Extra pixels per row index added to the half cell margin when a cell is measured; entries
	 * only affect cells measured afterwards.
	 */
	protected HashMap<Integer, Integer> mCellTopSpace;
	protected HashMap<Integer, Integer> mCellBottomSpace;

	protected Matrix mMatrix;//变化矩阵，用来scale放大cell

	/**
	 * Background band kept in content coordinates and shifted by the same offsets as cells when
	 * drawn.
	 */
	protected CellRect mCellRect;
	protected StartOffsetMode mStartOffsetMode;

	protected int mGravity;//歌词居左 居中 居右

	/**
	 * Only used for cells whose drawer mode is CUSTOM.
	 */
	protected IDrawer mDrawer;
	/**
	 * Assigned to every cell as its text renderer when initCellData creates the cell.
	 */
	protected IRender mRender;

	protected Language mLanguage = Language.Origin;//歌词类型，如原唱 翻译 转音

	/**
	 * Every constructor ends in init, so all three leave the view in the same default state.
	 */
	public BaseLyricView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public BaseLyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BaseLyricView(Context context) {
		super(context);
		init();
	}

	private void init() {
		mCommonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCommonPaint.setColor(Color.parseColor("#ff2312"));
		mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setStyle(Style.FILL);
		mTextPaint.setTextAlign(Align.LEFT);
		mTextPaint.setColor(Color.WHITE);
		mPlayFrontColor = Color.parseColor("#ff2312");
		mUnPlayColor = Color.parseColor("#23ddee");
		mPlayedColor = Color.parseColor("#e3eedd");
		mScrolling = false;
		mIsTouching = false;
		mLyricLoaded = false;
		mFastScroll = false;
		mPlayCellBig = true;
		mNeedRender = true;
		mNeedRenderInTouch = false;
		mShowPlayedColor = false;
		mLockCurrentTime = false;
		mNeedScrollAnimation = true;
		mShowHighLightPlayColor = false;
		mFling = false;
		mFadeMode = true;
		mLockScroll = false;
		mTextSize = 42.0F;
		mDefaultMsg = DEFAULT_MSG;
		mScrollIndex = -1;
		mFontBigIndex = 0;
		mCutStartIndex = -1;
		mCutEndIndex = -1;
		mMaxCellNum = -1;
		mMaxCellLine = -1;
		mMinIndex = -1;
		mMaxIndex = -1;
		mCutEndTime = -1;
		mCutStartTime = -1;
		mGravity = Gravity.CENTER;
		// The text size has to be on the paint before the word height is measured from it on the
		// next line.
		mTextPaint.setTextSize(mTextSize);
		mWordHeight = CellUtils.getWordHeight(mTextPaint);


		mSparseArrayCell = new SparseArray<CellView>();
		mCellTopSpace = new HashMap<Integer, Integer>();
		mCellBottomSpace = new HashMap<Integer, Integer>();

		mDecelerateInterpolator = new DecelerateInterpolator();
		// The Scroller is created after the interpolator so both scroll and enlarge share the same
		// curve.
		mScroller = new Scroller(getContext(), mDecelerateInterpolator);

		mRender = new ClipRender();
		mCellRect = new CellRect();
		mMatrix = new Matrix();
		mStartOffsetMode = StartOffsetMode.SECOND;

		// 屏幕分辨率
		try {
			WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			mScreenWidth = wm.getDefaultDisplay().getWidth();
			mScreenHeight = wm.getDefaultDisplay().getHeight();
		} catch (Exception e) {
			mScreenWidth = 480;
		}
		// Called last so subclass setup sees every default already in place.
		onInit();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Lyrics are drawn only when there is data and at least one built cell; release sets the
		// data to null, so the message reappears even though cells remain.
		if (mLyricData == null || mSparseArrayCell.size() <= 0) {
			drawDefaultMsg(canvas);
		} else {
			drawLyric(canvas);
		}
	}

	/**
	 * Draws mDefaultMsg centred; the baseline is half the height minus the midpoint of ascent and
	 * descent, e.g. height 800, ascent -40, descent 10 gives 400 + 15 = 415, so the glyphs sit on
	 * the vertical centre.
	 */
	protected void drawDefaultMsg(Canvas canvas) {
		// Leaves the shared paint centre-aligned; drawAllCell sets LEFT again before drawing
		// cells.
		mTextPaint.setTextAlign(Align.CENTER);
		FontMetrics fontMetrics = mTextPaint.getFontMetrics();
		if (fontMetrics != null) {
			canvas.drawText(mDefaultMsg, getWidth() / 2,
					getHeight() / 2 - (fontMetrics.ascent + fontMetrics.descent) / 2, mTextPaint);
		}
	}

	protected void drawLyric(Canvas canvas) {
		// When nothing is moving, the reference line is recomputed and the visible range is built
		// around the playing row.
		if (!mScrolling && !mIsBeingDrag && !mFling) {
			setStartOffset();
			mStartIndex = findStartIndex(mCurrentIndex);
			mEndIndex = findEndIndex(mCurrentIndex);
		}

		// Snaps the offset to the playing row only when idle (see updateScrollOffset); during
		// touch or animation the offset is left alone.
		updateScrollOffsetByCurrentIndex();

		// The enlarge animation is not restarted while touching or flinging.
		if (!mIsTouching && !mFling) {
			scaleBigIfNeed();//根据当前播放行index 设置字体放大
		}

		// While the user or an animation moves the lyrics, the visible range is rebuilt around
		// whichever row currently lies under the reference line.
		if (mIsTouching ||mIsBeingDrag || mScrolling || mFling||mLockScroll) {
			mScrollCurrentIndex = findIndexByPosition(0, mStartOffset);
			mStartIndex = findStartIndex(mScrollCurrentIndex);
			mEndIndex = findEndIndex(mScrollCurrentIndex);
		}

		// Cut range and row cap are applied after both range calculations so they override them.
		checkLimit();

		// The background band is painted before the cells so the text lands on top.
		drawCellRect(canvas);

		drawAllCell(canvas);
	}

	/** 根据最大行数和剪切 调整显示的startIndex和EndIndex*/
	private void checkLimit() {
		if (mCutEndIndex != -1 && mCutStartIndex != -1) {
			if (mStartIndex < mCutStartIndex) {
				mStartIndex = mCutStartIndex;
			}

			if (mEndIndex > mCutEndIndex) {
				mEndIndex = mCutEndIndex;
			}
		}
		if (mMaxCellNum != -1) {
			mEndIndex = mCurrentIndex + mMaxCellNum - 1;
		}
	}

	/** 根据当前行是否需要放大，做相应的渲染 */
	private void scaleBigIfNeed() {
		if (mPlayCellBig && mFontBigIndex != mCurrentIndex) {
			playFontBigAnimation(mCurrentIndex, true, false, "scaleBigIfNeed");
		}
	}

	/** 设置中心线的起始位置 */
	private void setStartOffset() {
		if (mStartOffsetMode == StartOffsetMode.FIRST) {
			mStartOffset = 0 + getLyricPaddingTop();
		} else if (mStartOffsetMode == StartOffsetMode.SECOND) {
			mStartOffset = getNormalCellHeight() + getLyricPaddingTop();
		} else if (mStartOffsetMode == StartOffsetMode.MIDDLE) {
			mStartOffset = getHeight() / 2 - mWordHeight /2 - mCellMargin / 2 + getLyricPaddingTop();
		} else if (mStartOffsetMode == StartOffsetMode.CUSTOM) {
			mStartOffset = mCustomStartOffset;
		}
	}

	/** 设置起始位置样式 StartOffsetMode */
	public void setStartOffsetMode(StartOffsetMode mode) {
		mStartOffsetMode = mode;
		setStartOffset();
	}

	/** 画cellRect背景 */
	private void drawCellRect(Canvas canvas) {
		if (hasCellRect()) {
			// The band position is stored relative to content, so it moves with the lyrics.
			float startPosition = mCellRect.getStartPosition() + mStartOffset - mScrollOffset;
			mCellRect.draw(canvas, getPaddingLeft(), startPosition,
					getWidth() - getPaddingLeft() - getPaddingRight(), mCommonPaint);
		}
	}

	/** 画所有的歌词 */
	private void drawAllCell(Canvas canvas) {
		mTextPaint.setTextAlign(Align.LEFT);
		float startPosition = getContentHeightByIndex(0, mStartIndex - 1);
		for (int i = mStartIndex; i <= mEndIndex; i++) {
			CellView cellView = mSparseArrayCell.get(i);
			// A missing cell is skipped without advancing startPosition, so the following rows
			// shift up into its place.
			if (cellView == null) {
				continue;
			}
			// The save and restore pair keep the enlarge matrix from reaching later rows.
			canvas.save();
			boolean isPlayCell = false;
			if (i == mCurrentIndex) {
				isPlayCell = true;
			}
			//实现字体大小变化效果
			if (mFontBigIndex == i && mPlayCellBig) {//放大当前行
				long drawingTime = 0;
				drawingTime = getDrawingTime();
				// Example: 150 ms into a 300 ms animation gives ratio 0.5; the decelerate curve
				// maps it to 0.75, so a 1.16 scale draws at 1 + 0.16 * 0.75 = 1.12. Start times
				// far in the past clamp to 1.
				float ratio = (drawingTime - mFontScaleStartTime) * 1F / FONT_SCALE_DURATION;
				if (ratio >= 1) {
					ratio = 1;
				}
				if (ratio <= 0) {
					ratio = 0;
				}
				//求出变化数值
				float value = mDecelerateInterpolator.getInterpolation(ratio);
				// The pivot X follows the gravity and the pivot Y is the vertical middle of the
				// row, so the enlarged row grows around its anchor rather than its top-left
				// corner.
				if (mGravity == Gravity.CENTER) {
					//文字居中设置中心点，方便变化
					setMatrix(cellView, getWidth() / 2, mStartOffset + startPosition - mScrollOffset + cellView.getCellHeight() / 2.0F, value);
				} else if (mGravity == Gravity.LEFT) {
					//文字居左设置中心点，方便变化
					setMatrix(cellView, getPaddingLeft(), mStartOffset + startPosition - mScrollOffset + cellView.getCellHeight() / 2.0F, value);
				} else if (mGravity == Gravity.RIGHT) {
					//文字居右设置中心点，方便变化
					setMatrix(cellView, getWidth() - getPaddingRight(), mStartOffset + startPosition - mScrollOffset + cellView.getCellHeight() / 2.0F, value);
				}
				canvas.concat(mMatrix);//主要动作，将混合矩阵应用到画布上去
			}
			// Screen top of this row, from its accumulated content position, the reference line
			// and the scroll offset.
			float top = mStartOffset + startPosition - mScrollOffset;

			// The per-row fill is painted before the text so the text stays visible on it.
			if (cellView.mNeedFrontColor) {//如果单独设置了前景色
				//前景占行的高度
				drawCellRectColor(canvas
						, getPaddingLeft()
						, top
						, getWidth() - getPaddingRight()
						, top + cellView.getCellHeight(), cellView.mFrontColor);
			}

			//如果是高亮，则将当前行cellview的mUnPlayColor设置为高亮颜色
			if (isPlayCell && ( mShowHighLightPlayColor && !isInTouch() ) ) {
				cellView.mUnPlayColor = mHighLightPlayColor;
			}
			// Subclass colours are likewise applied for one draw and then reset to the view-wide
			// colours.
			if (isCustomColor()) {
				cellView.mPlayedColor = getPlayedColor(cellView);
				cellView.mUnPlayColor = getUnPlayColor(cellView);
				cellView.mPlayFrontColor = getPlayFrontColor(cellView);
			}

			if (mFadeMode) {
				// Alpha shrinks with the distance from the scroll offset to the row's content
				// position (see getAlphaByOffset).
				cellView.mAlpha = getAlphaByOffset(startPosition - mScrollOffset);
			}

			determineDrawerMode(cellView);

			drawCell(canvas, cellView, top, isPlayCell);

			if (isCustomColor()) {
				cellView.mPlayedColor = mPlayedColor;
				cellView.mUnPlayColor = mUnPlayColor;
				cellView.mPlayFrontColor = mPlayFrontColor;
			}
			if (mFadeMode) {//渐变效果需要做偏移量位移  所以数值会有变化  这里还原
				cellView.mAlpha = 255;
				// The text paint is shared by every row, so its alpha is reset here or the next
				// row would inherit this row's fade.
				getPen().setAlpha(255);
			}

			//如果是高亮，则将cellview的mUnPlayColor恢复为未唱部分正常颜色，保证下次渲染正常
			if (isPlayCell && ( mShowHighLightPlayColor && !isInTouch() ) ) {
				cellView.mUnPlayColor = mUnPlayColor;
			}
			// The background is drawn after the text, so it covers the text unless its colour has
			// transparency.
			if (cellView.mNeedBgColor) {//画背景
				drawCellRectColor(canvas, getPaddingLeft(), top, getWidth() - getPaddingRight()
						, top + cellView.getCellHeight(), cellView.mBgColor);
			}
			// The canvas is restored before the callback, so onCellDraw sees an unscaled canvas
			// and a screen-space top.
			canvas.restore();
			//cell 画完后可以在这里对cell的背景图形之类进行操作
			onCellDraw(canvas, cellView.getCellBeginTime(), cellView.getCellEndTime(),cellView.getCellRealEndTime()
					, startPosition + mStartOffset - mScrollOffset, cellView.getCellHeight()
					, cellView.getTotalRowNum());
			// Positions here come from summed heights, not from the cell's stored start position.
			startPosition += cellView.getCellHeight();
		}
	}

	/** 根据相对位置改变歌词的透明度 */
	private int getAlphaByOffset(float offset) {
		// Example: offset 200 on an 800 px view gives 1 - 0.25 = 0.75, so alpha 191; offset 0
		// gives full 255.
		float percent = 1 - Math.abs(offset) / getHeight() * 1f;
		return (int) (255 * percent);
	}

	private void setMatrix(CellView cellView, float x, float y, float value) {
		// Example: content height 60 in a 66 px row with scale 1.16 would reach 69.6, so the scale
		// is lowered to 66 / 60 = 1.1 to keep the enlarged text inside its row.
		mScale = mFontScale;
		if (cellView.getCellContentHeight() * mScale > cellView.getCellHeight()) {//如果放大后行高超过了行距
			mScale = cellView.getCellHeight() / cellView.getCellContentHeight();//调整放大倍数到等于行距
		}
		mMatrix.reset();
		// Moving the pivot to the origin, scaling, then moving back scales around (x, y); value 0
		// gives scale 1 and value 1 gives the full mScale.
		mMatrix.preTranslate(-x, -y);//将中心点设置在文字区域中心线开始那里
		mMatrix.postScale(1.0F + (mScale - 1 ) * value, 1.0F + (mScale - 1) * value);
		mMatrix.postTranslate(x, y);
	}

	private void drawCellRectColor(Canvas canvas, float startX, float startY, float endX, float endY, int color) {
		// Overwrites the colour of the shared common paint, which drawCellRect also passes to the
		// band.
		mCommonPaint.setColor(color);
		canvas.drawRect(startX, startY, endX, endY, mCommonPaint);
	}
	
	/** 根据歌词是否已分割决定绘制模式 */
	protected void determineDrawerMode(CellView cellView){
		// isLyricSplited is fixed true here, so NORMAL is chosen unless a subclass overrides it;
		// CUSTOM is never picked by this method.
		if(isLyricSplited()){
			cellView.mDrawerMode = DrawerMode.NORMAL;
		}else{
			cellView.mDrawerMode = DrawerMode.MARQUEE;
		}
	}

	/** 根据不同的Drawmode 来画cell
	 * @see DrawerMode*/
	protected void drawCell(Canvas canvas, CellView cellView, float startPosition, boolean isPlayCell) {
		// Any mode not listed falls back to the NORMAL draw; the CUSTOM branch hands mDrawer to
		// the cell.
		switch (cellView.mDrawerMode) {
			case NORMAL:
				cellView.draw(canvas, getPaddingLeft(), getPaddingRight(), startPosition, mCurrentPlayTime, this, isPlayCell);
				break;
			case MARQUEE:
				cellView.drawMarquee(canvas, getPaddingLeft(), getPaddingRight(), startPosition, mCurrentPlayTime, BaseLyricView.this, isPlayCell);
				break;
			case CUSTOM:
				cellView.drawCustom(canvas, getPaddingLeft(), getPaddingRight(), startPosition, mCurrentPlayTime, this, isPlayCell,mDrawer);
				break;
			default:
				cellView.draw(canvas, getPaddingLeft(), getPaddingRight(), startPosition, mCurrentPlayTime, this, isPlayCell);
				break;
		}
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		if (mScrolling) {
			mScroller.computeScrollOffset();//计算偏移量
			//比较偏移量的变化值  来调用自己的监听器
			float scrollOffsetSnap = mScrollOffset;//缓存旧的偏移量
			if (mScroller.isFinished()) {//如果结束了scroller的动画
				mScrolling = false;  //标识设置为 不在滚动
				setScrollOffset(mScroller.getCurrY());
			} else {
				mScrolling = true;
				setScrollOffset(mScroller.getCurrY());
			}
			callOnScrollChangeListener(scrollOffsetSnap - mScrollOffset);
			// A new frame is requested even on the finishing step, which lets the idle drawLyric
			// path run once more.
			ViewCompat.postInvalidateOnAnimation(BaseLyricView.this);
		}
		// A fling is treated as over only after the animated scroll has finished; the stop
		// callback then runs directly on this thread.
		if (mFling && !mScrolling) {
			mFling = false;
			/** 这里把需要进行的 手势抬起,scroller停止滚动 的工作写在了runnable内,让runnable去执行*/
			if (mCallSlideStopRunnable != null) {
				mCallSlideStopRunnable.run();
			}
		}
	}

	/**滚动到某行时的回调 默认什么都不做  子类可重写这个方法 自己做相应的处理 */
	protected void onScrollMove(long time) {
	}

	/**
	 * Moves mScrollOffset by offset, either at once or through mScroller; everything is ignored
	 * while the scroll is locked.
	 */
	public void scrollBy(float offset, boolean showAnimation) {
		if (mLockScroll) {
			return;
		}
		if (!showAnimation) {//直接设置偏移量
			float scrollOffsetSnap = mScrollOffset;
			setScrollOffset(mScrollOffset + offset);
			callOnScrollChangeListener(scrollOffsetSnap - mScrollOffset);
			invalidateSafe();
		} else {
			// A zero move is ignored, and while an animation runs a new one starts only in fast
			// mode.
			if (offset != 0 && (!mScrolling || mFastScroll)) {
				int duration = SCROLL_DURATION;
				if (mFastScroll) {
					duration = FAST_SCROLL_DURATION;
				}
				// In fast mode the running animation jumps to its end first, so the new move is
				// added to where the previous one would have stopped.
				if (!mScroller.isFinished()) {//先判断 是否处于滚动状态
					mScrolling = false;
					setScrollOffset(mScroller.getFinalY());//直接设置为scroller的最终的y值
					mScroller.abortAnimation();//直接停止scrollerAnim
				}
				mScrolling = true;
				// Start and distance are truncated to int, e.g. an offset of 12.7 scrolls 12 px.
				mScroller.startScroll(0, (int) mScrollOffset, 0, (int) offset, duration);
				invalidateSafe();
			}
		}
	}

	protected boolean isNeedScrollAnimation() {
		return mNeedScrollAnimation;
	}

	/** 获取该歌词支持的使用语言 译文/音译等 */
	public List<Language> getCanUseType() {
		ArrayList<Language> list = new ArrayList<Language>(3);
		list.add(Language.Origin);
		if (mLyricData != null) {
			if (mLyricData.getTranslateWords() != null) {
				list.add(Language.Translation);
			}
			if (mLyricData.getTransliterationWords() != null) {
				list.add(Language.Transliteration);
			}
		}
		return list;
	}

	/**
	 * 根据index 放大cell字体
	 * @param useDrawingTime 是否用当前画布的画的时间来给scaleStart时间
	 * @param force 是否强制改变
	 */
	public void playFontBigAnimation(int index, boolean useDrawingTime, boolean force, String callMethod) {
		if (!mPlayCellBig) {
			// With enlarging off, -1 ensures no row matches in drawAllCell.
			mFontBigIndex = -1;
		} else {
			if (force || mFontBigIndex != index) {
				mFontBigIndex = index;
				if (useDrawingTime) {
					mFontScaleStartTime = getDrawingTime();
				} else {
					mFontScaleStartTime = 0;
				}
			}
		}
	}

	public void setGravity(int gravity) {
		mGravity = gravity;
	}

	public int getGravity() {
		return mGravity;
	}

	/** 根据时间轴的时间找到index */
	public int findIndexByTime(long time) {
		int startIndex = 0;
		if (mCurrentIndex >= 0) {
			startIndex = mCurrentIndex;
		}
		if (mSparseArrayCell.size() == 0) {
			return -1;
		}
		// Clamps a stale playing row that points past the current row count.
		if (startIndex >= mSparseArrayCell.size()) {
			startIndex = mSparseArrayCell.size() - 1;
		}

		// With no cells it returns -1 above. Times at or before the first line's start return 0.
		if (time > mSparseArrayCell.get(0).getCellBeginTime()) {//在大于第一行开始时间的情况另行讨论
			// 优化，首选在当前位置找
			CellView cellView;
			//从当前行向后找
			for (int i = startIndex; i < mSparseArrayCell.size(); i++) {
				cellView = mSparseArrayCell.get(i);
				if (cellView != null
						&& cellView.getCellBeginTime() <= time
						&& time < cellView.getCellEndTime()) {
					return i;
				}
			}

			// A time at or after the last row's real end maps to the last row without a backward
			// scan.
			if (time >= mSparseArrayCell.get(mSparseArrayCell.size() - 1).getCellRealEndTime()) {
				return mSparseArrayCell.size() - 1;
			}

			//从当前行向前找
			for (int i = startIndex; i >= 0; i--) {
				cellView = mSparseArrayCell.get(i);
				if (cellView != null
						&& cellView.getCellBeginTime() <= time
						&& time < cellView.getCellEndTime()) {
					return i;
				}
			}
			// -1 when no row's half-open range holds the time; syncLyric2 stores it and
			// updateScrollOffsetByCurrentIndex treats it as row 0.
			return -1;
		} else {
			return 0;
		}
	}

	 /** 点击事件发生，当前的Y值是在点击cell的内部 */
	 public boolean isInCellView(float y, int index) {
	 boolean isIn = false;
	 CellView cellView = mSparseArrayCell.get(index);
	 if (cellView != null) {
		 int top = (int) (cellView.getStartPosition() + mStartOffset - mScrollOffset);
		 int bottom = (int) (top + cellView.getCellHeight());
		 if (top <= y && y <= bottom) {
			 isIn = true;
		}
	 }
	 return isIn;
	 }

	/**
	 * Picks the first row that starts before the time and has not ended by either end time. Needs
	 * at least one cell, because the fallback reads row 0 and the last row.
	 */
	public int findCutIndexByEndTime(long time) {
		int index = 0;
		boolean find = false;
		CellView cellView;
		for (int i = 0; i < mSparseArrayCell.size(); i++) {
			cellView = mSparseArrayCell.get(i);
			if (cellView.getCellBeginTime() < time 
					&& (time <= cellView.getCellEndTime() || time <= cellView.getCellRealEndTime())) {
				index = i;
				find = true;
				break;
			}
		}
		// Without a match the result is 0, or the last row when the time is at or after the last
		// row's real end.
		if (!find) {
			if (time > mSparseArrayCell.get(0).getCellBeginTime()) {
			} else {
				index = 0;
			}
			if (time >= mSparseArrayCell.get(mSparseArrayCell.size() - 1).getCellRealEndTime()) {
				index = mSparseArrayCell.size() - 1;
			}
		}
		return index;
	}

	/**
	 * Needs an exact begin-time match. Example with begins 0, 1000, 2500: time 1000 gives row 1,
	 * while 1200 matches nothing and falls back to 0 unless it passes the last row's real end.
	 */
	public int findCutIndexByStartTime(long time) {
		int index = 0;
		boolean find = false;
		CellView cellView;
		for (int i = 0; i < mSparseArrayCell.size(); i++) {
			cellView = mSparseArrayCell.get(i);
			if (cellView.getCellBeginTime() == time && time < cellView.getCellRealEndTime()) {
				index = i;
				find = true;
				break;
			}
		}
		if (!find) {
			if (time > mSparseArrayCell.get(0).getCellBeginTime()) {
			} else {
				index = 0;
			}
			if (time >= mSparseArrayCell.get(mSparseArrayCell.size() - 1).getCellRealEndTime()) {
				index = mSparseArrayCell.size() - 1;
			}
		}
		return index;
	}

	/** 设置剪切歌词行的起止index */
	public void setCutIndex(int cutStartIndex, int cutEndIndex) {
		mCutStartIndex = cutStartIndex;
		mCutEndIndex = cutEndIndex;
	}

	/** 根据cell的index 取cell，没有cell时返回null */
	public CellView getCellViewByIndex(int index) {
		if (mSparseArrayCell == null || mSparseArrayCell.size() == 0) {
			return null;
		}
		return mSparseArrayCell.get(index);
	}

	/** 根据时间轴的时间 取cell，找不到时返回null */
	public CellView getCellViewByTime(long time) {
		if (mSparseArrayCell == null || mSparseArrayCell.size() == 0) {
			return null;
		}
		for (int i = 0; i < mSparseArrayCell.size(); i++) {
			CellView cellView = mSparseArrayCell.get(i);
			if (cellView != null) {
				if (cellView.getCellBeginTime() <= time
						&& (time < cellView.getCellRealEndTime() || time < cellView.getCellEndTime())) {
					return cellView;
				}
			}
		}
		return null;
	}

	public void setMaxRow(int row) {
		mMaxCellNum = row;
	}

	/**根据首行的index 找到影响显示的startIndex  */
	protected int findStartIndex(int index) {
		int startIndex = 0;
		float startOffset = mStartOffset;
		//对所有可见行进行内容高度的计算
		if (mStartOffset != 0) {//中心线偏移了好位置
			if (index < 0) {//当前行做矫正
				index = 0;
			}
			//从当前行往上找到显示的起始行
			for (int i = index; i > 0; i--) {
				if (startOffset < 0) {//缓存偏移量到达0 下面不需要再算了
					startIndex = i;
					break;
				} else {
					CellView currCellView = mSparseArrayCell.get(i);
					startOffset -= currCellView.getCellHeight();
				}
			}
		} else {
			if (index < 0) {
				index = 0;
			}
			// With the reference line at the very top, no rows above are needed.
			startIndex = index;
		}
		return startIndex;
	}

	/**根据首行的index 找到影响显示的endIndex */
	protected int findEndIndex(int index) {
		int endIndex = mSparseArrayCell.size() - 1;
		float startOffset = mStartOffset;
		//对所有可见行进行内容高度的计算
		if (index < 0) {
			index = 0;
		}
		for (int i = index; i < mSparseArrayCell.size(); i++) {
			if (startOffset >= getHeight()) {//说明找到了显示的最后一行
				endIndex = i;
				break;
			} else {
				CellView currCellView = mSparseArrayCell.get(i);
				startOffset += currCellView.getCellHeight();
			}
		}
		return endIndex;
	}

	/** 根据手指位置 找到cell 的index 通过每个cell 的下表位置+cell高度去找
	 *  y 是相对于View上面 的y轴，计算时考虑 mStartOffset 和 mScrollOffset */
	public int findIndexByPosition(float x, float y) {
		int resultIndex = 0; //两个初始值
		int size = mSparseArrayCell.size();
		int last = size - 1;
		//向下滑动到了显示区域顶部以上
		if (y < mStartOffset - mScrollOffset) {
			resultIndex = 0;
		} else {
			resultIndex = last;//赋初值为最后一位的 index
			float startPosition = 0;
			for (int i = 0; i < size; i++) {
				CellView cellView = mSparseArrayCell.get(i);
				/**如果 TouchEvent 事件发生 的Y值 在cellView的起始行Y值和显示的Y值之间*/
				if (startPosition + mStartOffset - mScrollOffset <= y
						&& y < startPosition + cellView.getCellHeight() + mStartOffset - mScrollOffset) {
					resultIndex = i;
					break;
				}
				/**同时把每个CellView的距离计算进来*/
				startPosition += cellView.getCellHeight();
			}
		}
		return resultIndex;
	}

	/**得到从第一行开始到传入行之间cell累积的高度 */
	public float getContentHeightByIndex(int firstIndex, int lastIndex) { //从第一到最后一行所占的高度
		float contentHeigth = 0;
		if (lastIndex == 0) {
			contentHeigth = mSparseArrayCell.get(0).getEndPosition();
		} else {
			CellView firstCellView = mSparseArrayCell.get(firstIndex);
			CellView lastView = mSparseArrayCell.get(lastIndex);
			if (firstCellView != null && lastView != null) {
				contentHeigth = lastView.getEndPosition() - firstCellView.getStartPosition();
			}
		}
		return contentHeigth;
	}

	/** 根据当前播放行的index 更新mScrollOffset 让其跟随滚动 */
	private void updateScrollOffsetByCurrentIndex() {
		if (updateScrollOffset()) {
			int index = mCurrentIndex;
			if (index < 0) {
				index = 0;
			}
			CellView currCellView = mSparseArrayCell.get(index);
			if (currCellView != null) {
				float scrollOffsetSnap = mScrollOffset;

				setScrollOffset(currCellView.getStartPosition());

				callOnScrollChangeListener(scrollOffsetSnap - mScrollOffset);
			}
		}
	}

	/**正常滚动 滚动playIndex */
	protected void scrollToCellIndex(int playIndex) {
		CellView currCellView = mSparseArrayCell.get(playIndex);
		if (currCellView != null) {
			float scrollOffsetSnap = currCellView.getStartPosition();
			onScrollMove(currCellView.getCellBeginTime());

			//如果 delay 时间大于500ms 做滚动
			if (currCellView.getCellDelayTime() > 500) {
				scrollBy(scrollOffsetSnap - mScrollOffset, isNeedScrollAnimation());
			}
		}
	}

	/**同步的情况下，当滚动到playIndex行时做什么,子类可重写 */
	protected void handleScrollWhenSycn(int playIndex) {
		scrollToCellIndex(playIndex);
	}

	/**非触摸、拖动、滚动、fling、锁定状态下，根据播放行更新偏移量 */
	protected boolean updateScrollOffset() {
		return !mScrolling && !mIsBeingDrag && !mFling && !mLockScroll && !mIsTouching;
	}

	/**是否冻结滚动,子类可以重写这个方法来控制滚动 */
	protected boolean freezeScroll() {
		return false;
	}

	/** 其实就是位移Y  */
	protected void setScrollOffset(float scrollOffset) {
		if (!freezeScroll()) {
			mScrollOffset = scrollOffset;
		}
	}

	/** 字体大小 textSize，keepCellData为false时重新生成cell数据 */
	public void setTextSize(float textSize, boolean keepCellData) {
		if (mTextSize != textSize) {
			mTextPaint.setTextSize(textSize);
			mWordHeight = CellUtils.getWordHeight(mTextPaint);//更新字符高度
			mTextSize = textSize;
			if (!keepCellData) {//设置歌词块数据
				initCellData();//根据歌词时间轴等数据重新计算cell信息
				initCellInfo();//设置cell 颜色等
				updateScrollOffsetByCurrentIndex();//发生偏移
			}
		}
	}

	public void setTextSize(float textSize) {
		setTextSize(textSize, true);
	}

	/**
	 * Margins only apply to cells measured afterwards, by onLayout or initCellData.
	 */
	public void setRowMargin(float rowMargin) {
		mRowMargin = rowMargin;
	}

	public void setCellMargin(float cellMargin) {
		mCellMargin = cellMargin;
	}

	/** 设置语言 原唱/翻译/音译 **/
	public void setLanguage(Language type) {
		if (mLanguage != type) {
			mLanguage = type;
			setStartOffset();
			if (mLyricLoaded && mSparseArrayCell != null) {
				//更新所有cell 的语言类型、高度和位置
				float startPosition = 0;
				for (int i = 0; i < mSparseArrayCell.size(); i++) {
					CellView cellView = mSparseArrayCell.get(i);
					if (cellView != null) {
						cellView.language = mLanguage;
						//更新cell中的高度
						cellView.updateCellHeightByLanguage();
						float endPosition = startPosition + cellView.getCellHeight();
						cellView.setStartPositionAndEndPosition(startPosition, endPosition);
						startPosition = endPosition;
					}
				}
				updateScrollOffsetByCurrentIndex();
				onAfterCellMeasure();
			}
		}
	}

	/** 为所有cell增加额外内容高度 */
	public void addExtraContentHeight(float extra) {
		if (mLyricLoaded && mSparseArrayCell != null) {
			for (int i = 0; i < mSparseArrayCell.size(); i++) {
				CellView cellView = mSparseArrayCell.get(i);
				if (cellView != null) {
					cellView.addExtraContentHeight(extra);
				}
			}
		}
	}

	/** 设置所有cell的高度并更新位置 */
	protected void setCellHeight(float height) {
		if (mLyricLoaded && mSparseArrayCell != null) {
			float startPosition = 0;
			for (int i = 0; i < mSparseArrayCell.size(); i++) {
				CellView cellView = mSparseArrayCell.get(i);
				if (cellView != null) {
					cellView.setCellHeight(height);
					cellView.setStartPositionAndEndPosition(startPosition, startPosition + height);
					startPosition += cellView.getCellHeight();
				}
			}
		}
	}

	/** 更新所有cell的前景颜色 */
	public void setPlayFrontColor(int color) {
		mPlayFrontColor = color;
		if (mLyricLoaded && mSparseArrayCell != null) {
			for (int i = 0; i < mSparseArrayCell.size(); i++) {
				CellView cellView = mSparseArrayCell.get(i);
				if (cellView != null) {
					cellView.mPlayFrontColor = color;
				}
			}
		}
	}

	/** 更新所有cell的已播颜色 */
	public void setPlayedColor(int color) {
		mPlayedColor = color;
		if (mLyricLoaded && mSparseArrayCell != null) {
			for (int i = 0; i < mSparseArrayCell.size(); i++) {
				CellView cellView = mSparseArrayCell.get(i);
				if (cellView != null) {
					cellView.mPlayedColor = color;
				}
			}
		}
	}

	/** 没有歌词时提示文字的颜色 */
	public void setDefaultMsgColor(int color) {
		// Colours the shared text paint and redraws; it is the same paint handed to new cells.
		mTextPaint.setColor(color);
		invalidate();
	}

	/** 更新所有cell的未播颜色 */
	public void setNotPlayColor(int color) {
		mUnPlayColor = color;
		if (mLyricLoaded && mSparseArrayCell != null) {
			for (int i = 0; i < mSparseArrayCell.size(); i++) {
				CellView cellView = mSparseArrayCell.get(i);
				if (cellView != null) {
					cellView.mUnPlayColor = color;
				}
			}
		}
	}
	/** 设置歌词数据 */
	private void setInternalLyricData(LyricData lyricData) {
		mLyricData = lyricData;
		mLyricLoaded = true;
		initCellData();
		initCellInfo();
		if (mAfterLayout) {
			onAfterCellMeasure();
		}
		// The visible bounds span every row; an empty lyric gives 0 and -1.
		mMinIndex = 0;
		mMaxIndex = mSparseArrayCell.size() - 1;
	}

	/** 根据歌词数据生成所有的cellView */
	private void initCellData() {
		mSparseArrayCell.clear();
		if (mLyricData != null) {
			String words[][] = mLyricData.getWords();
			String translateWords[][] = mLyricData.getTranslateWords();
			String transWords[][] = mLyricData.getTransliterationWords();
			long[] rowDelayTime = mLyricData.getRowDelayTime();
			long[] rowStartTime = mLyricData.getRowBeginTime();
			long[][] wordBgnTime = mLyricData.getWordBeginTime();
			long[][] wordDelayTime = mLyricData.getWordDelayTime();

			int width = getWidth() - getPaddingLeft() - getPaddingRight();
			if (width < 0) {
				width = (int) mScreenWidth; //宽度无效时使用屏幕宽度
			}
			// Rows are split to fit the width divided by the enlarge factor, e.g. 580 / 1.16 =
			// 500, so the enlarged playing row still fits.
			float adjustWidth = width;
			//默认放大最大倍数为 mFontScale
			if (mPlayCellBig) {//如果需要放大,就要先把宽度除以放大的倍数,再进行分割
				adjustWidth /= mFontScale;
			}
			float startPosition = 0;
			for (int index = 0; index < words.length; index++) {
				String[] lineTrans = translateWords != null && index < translateWords.length ? translateWords[index] : null;
				String[] lineTransiterator = transWords != null && index < transWords.length ? transWords[index] : null;
				long delayTime = rowDelayTime[index];
				long beginTime = rowStartTime[index];
				long endTime = index < words.length - 1 ? rowStartTime[index + 1] : Integer.MAX_VALUE;//最后一行结束时间取int最大值
				long[] startTimes = wordBgnTime[index];
				long[] delayTimes = wordDelayTime[index];
				CellView cellView = new CellView(words[index], lineTrans, lineTransiterator, delayTime, beginTime, endTime, startTimes, delayTimes, mTextPaint, mLanguage);
				cellView.index = index; //设置cell index

				cellView.mTextRender = mRender;

				//如果手动去分割歌词，就传true,告诉CellView一切都用MOD_NORMAL
				cellView.isSplited = isLyricSplited();

				mSparseArrayCell.put(index, cellView);
				// Before the first layout the cells stay unmeasured and unpositioned; onLayout
				// measures them later.
				if (mAfterLayout) {//如果onLayout已经执行过，就直接初始化一下所有的cell
					Integer topSpace = mCellTopSpace.get(index);
					Integer bottomSpace = mCellBottomSpace.get(index);
					// Example: margin 50 with 10 extra top pixels gives a top space of 35.
					cellView.setData(mCellMargin / 2.0F + (topSpace == null ? 0 : topSpace)
							, mCellMargin / 2.0F + (bottomSpace == null ? 0 : bottomSpace), mRowMargin, adjustWidth, width, getWidth());
					float endPosition = startPosition + cellView.getCellHeight();
					cellView.setStartPositionAndEndPosition(startPosition, endPosition);
					startPosition = endPosition;
				}
			}
			/** 如果没传剪切内容 则默认覆盖这个类对象的剪切内容 */
			if (mCutEndTime == Integer.MAX_VALUE && mCutStartTime == 0) {
				setCutIndex(-1, -1);//表面剪切功能没有使用
			} else if (mCutEndTime != -1 && mCutStartTime != -1) {
				setCutIndex(findCutIndexByStartTime(mCutStartTime), findCutIndexByEndTime(mCutEndTime));
			}
		}
	}

	/** 设置cell颜色等 */
	private void initCellInfo() {
		setPlayFrontColor(mPlayFrontColor);
		setPlayedColor(mPlayedColor);
		setNotPlayColor(mUnPlayColor);
	}

	/**
	 * True on the main thread, where invalidate can be called directly.
	 */
	public boolean isUIThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	/**
	 * syncLyric2 may run off the main thread, so invalidation is posted there instead of being
	 * called directly.
	 */
	public void invalidateSafe() {
		if (isUIThread()) {
			invalidate();
		} else {
			postInvalidate();
		}
	}

	public void invalidateSafe(int left, int top, int right, int bottom) {
		if (isUIThread()) {
			invalidate(left, top, right, bottom);
		} else {
			postInvalidate(left, top, right, bottom);
		}
	}

	/**
	 * Turned on by the first onLayout and never turned off, so onLayout measures cells once; later
	 * size changes reach cells only through initCellData.
	 */
	private boolean mAfterLayout = false;

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		//获取歌词所有行的宽度和高度
		if (!mAfterLayout && mLyricLoaded && mSparseArrayCell.size() > 0) {

			float width = getWidth() - getPaddingLeft() - getPaddingRight();

			//先进行单行的高宽计算
			if (width < 0) {
				width = (int) mScreenWidth; //宽度无效时使用屏幕宽度
			}
			float adjustWidth = width;
			if (mPlayCellBig) {
				adjustWidth = width / mFontScale;//默认歌词播放行放大 mFontScale 倍
			}
			float startPosition = 0;
			for (int i = 0; i < mSparseArrayCell.size(); i++) {
				CellView cellView = mSparseArrayCell.get(i);
				Integer topSpace = mCellTopSpace.get(i);
				Integer bottomSpace = mCellBottomSpace.get(i);
				cellView.setData(mCellMargin / 2.0F + (topSpace == null ? 0 : topSpace)
						, mCellMargin / 2.0F + (bottomSpace == null ? 0 : bottomSpace)
						, mRowMargin, adjustWidth
						, width
						, getWidth());
				float endPosition = startPosition + cellView.getCellHeight();
				cellView.setStartPositionAndEndPosition(startPosition, endPosition);
				startPosition = endPosition;//再次更新
			}
			//更新行高
			onAfterCellMeasure();
		}
		// Set even when there was nothing to measure, so data set later is measured at once by
		// initCellData.
		mAfterLayout = true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// Example: normal row height 100 and 3 max lines give 300; a 500 px AT_MOST limit is cut
		// to 300, while a 200 px limit stays 200.
		if (heightMode == MeasureSpec.AT_MOST && mMaxCellLine > 0) {//精确模式就不设置maxLine
			int height = (int) (getNormalCellHeight() * mMaxCellLine);
			heightSize = Math.min(height, heightSize);//高度取 （行高 * 行数 ） 与布局给出高度中较小的
			setMeasuredDimension(getMeasuredWidth(), heightSize);
		}

	}

	/**
	 * Takes effect the next time cells are measured.
	 */
	public void addCellSpaceTop(int index, int top) {
		mCellTopSpace.put(index, top);
	}

	public void addCellSpaceBottom(int index, int bottom) {
		mCellBottomSpace.put(index, bottom);
	}

	/** 设置单个cell 渲染颜色 */
	public void setCellFrontColor(int index, int colorFront) {
		CellView cellView = mSparseArrayCell.get(index);
		if (cellView != null) {
			cellView.mNeedFrontColor = true;
			cellView.mFrontColor = colorFront;
		}
	}

	/**设置当前时间并锁定一段时间*/
	public void sendAndLockCurrentTime(long nowTime, long lockTime) {
		// Sets the time and row right away, then blocks syncLyric2 for lockTime milliseconds; a
		// newer call cancels the pending unlock, so the lock runs from the latest call.
		if (nowTime < 0) {
			throw new IllegalArgumentException("currentPlayTime can not be below 0");
		}
		mCurrentPlayTime = nowTime;
		mCurrentIndex = findIndexByTime(mCurrentPlayTime);
		mLockCurrentTime = true;
		mUIHandler.removeMessages(MSG_UNLOCK_TIME);
		mUIHandler.sendEmptyMessageDelayed(MSG_UNLOCK_TIME, lockTime);
	}

	/**锁定一段时间 不能滚动 */
	public void sendAndLockScroll(long lockTime) {
		// While locked, scrollBy is ignored and drawLyric builds the range around the row under
		// the reference line.
		mLockScroll = true;
		mUIHandler.removeMessages(MSG_UNLOCK_SCROLL);
		mUIHandler.sendEmptyMessageDelayed(MSG_UNLOCK_SCROLL, lockTime);
	}

	/**设置单个cell 背景色 */
	public void setCellBgColor(int index, int colorFront) {
		CellView cellView = mSparseArrayCell.get(index);
		if (cellView != null) {
			cellView.mNeedBgColor = true;
			cellView.mBgColor = colorFront;
		}
	}

	/**移除单个cell 前景色 */
	public void removeCellFrontColor(int index) {
		CellView cellView = mSparseArrayCell.get(index);
		if (cellView != null) {
			cellView.mNeedFrontColor = false;
		}
	}

	/**移除所有cell的前景色 */
	public void removeAllCellFront() {
		// Loops over keys 0..size-1, which matches the contiguous keys built by initCellData.
		for (int i = 0; i < mSparseArrayCell.size(); i++) {
			removeCellFrontColor(i);
		}
	}

	/**移除单个cell 背景色 */
	public void removeCellBgColor(int index) {
		CellView cellView = mSparseArrayCell.get(index);
		if (cellView != null) {
			cellView.mNeedBgColor = false;
		}
	}

	/**移除所有cell的背景色 */
	public void removeAllCellBg() {
		for (int i = 0; i < mSparseArrayCell.size(); i++) {
			removeCellBgColor(i);
		}
	}

	/** 获取某行对应当前view 相对坐标 */
	public float getCellLocationInView(int index) {
		// Returns 0 when the row has no cell, which cannot be told apart from a row at the very
		// top.
		CellView cellView = mSparseArrayCell.get(index);
		return cellView != null ? (cellView.getStartPosition() + mStartOffset - mScrollOffset) : 0;
	}

	/** 获取cell的个数 */
	public int getCellViewCount() {
		return mSparseArrayCell.size();
	}

	/** 限制最大显示几行歌词 */
	public void setMaxCellLine(int maxCellLine) {
		mMaxCellLine = maxCellLine;
	}

	/** 设置切换行对应是否需要动画效果 */
	public void setNeedScrollAnimation(boolean showScrollAnimation) {
		mNeedScrollAnimation = showScrollAnimation;
	}

	/** 设置切换行是否快速滚动 */
	public void setFastScroll(boolean fastScroll) {
		mFastScroll = fastScroll;
	}

	/**
	 * Fixed true, which sets every cell to the NORMAL drawer and marks it as split when built.
	 */
	public boolean isLyricSplited() {
		return true;
	}

	public float getContentWidth() {
		return 0;
	}

	/**
	 * The text paint is shared by all cells; drawAllCell resets its alpha after each faded row.
	 */
	public Paint getPen() {
		return mTextPaint;
	}

	public void setLyricData(LyricData lyricData) {
		setInternalLyricData(lyricData);
	}

	public LyricData getLyricData() {
		return mLyricData;
	}

	public float getRowHeight() {
		return 0;
	}

	public void refresh() {
		invalidateSafe();
	}

	public void resetRowIndex() { //子类可重写

	}

	public void release() {
		// The cells stay in memory, but onDraw falls back to the default message because the data
		// is null.
		mLyricLoaded = false;
		mLyricData = null;
		invalidateSafe();
	}

	public String getCurrentLyrics() {
		return null;
	}

	public void setDefaultMsg(String msg) {
		mDefaultMsg = msg;
	}

	public boolean isLyricLoaded() {
		return mLyricLoaded;
	}

	public float getTextSize() {
		return mTextSize;
	}

	public boolean isLyrViewShown() {
		return isShown();
	}

	/** 根据当前时间同步歌词 */
	@Override
	public void syncLyric2(long currentPlayTime) {
		// Ignored before lyrics load or while sendAndLockCurrentTime holds the time.
		if (mLyricLoaded && mLyricData != null && !mLockCurrentTime) {
			mCurrentPlayTime = currentPlayTime;
			int index = findIndexByTime(mCurrentPlayTime);
			if (!mScrolling && !mIsTouching && !mIsBeingDrag) {
				// When the playing row is unchanged and API level is 21 or higher, only that row's
				// strip is redrawn; a row change or an older API redraws the whole view.
				if (mCurrentIndex >= 0 && mCurrentIndex == index) {
					/** API<21 全部重绘，否则只重绘当前行 */
					if(Build.VERSION.SDK_INT < 21){
						invalidateSafe();
					} else {
						CellView currCellView = mSparseArrayCell.get(index);
						int top = (int) (currCellView.getStartPosition() + mStartOffset - mScrollOffset);
						int bottom = (int) (top + currCellView.getCellHeight());
						int left = 0;
						int right = getWidth();
						invalidateSafe(left, top, right, bottom);

					}
				} else {
					invalidateSafe();
				}
				// Runs before mCurrentIndex changes, so scrollToCellIndex measures the move from
				// the current offset to the new row.
				handleScrollWhenSycn(index);
			}
			// Updated even during touch or drag, so the next idle draw snaps to the new row.
			mCurrentIndex = index;
		}
	}

	/** 获取歌词上边距 */
	public int getLyricPaddingTop() {
		// Added to the start offset in FIRST, SECOND and MIDDLE modes; subclasses override it.
		return 0;
	}

	/** 是否在拖动 */
	public boolean isInTouch() {
		return mIsTouching;
	}

	/** 触摸状态下是否不需要渲染 */
	public boolean isNotNeedRenderInTouch() {
		// True only while touching with render-in-touch disabled.
		return !mNeedRenderInTouch && mIsTouching ? true : false;
	}

	/** 当前是否需要渲染 */
	public boolean isNeedRenderInTouch() {
		return !isNotNeedRenderInTouch();
	}

	/** 是否是拖动状态 */
	public boolean isBeingDrag() {
		return mIsBeingDrag;
	}

	/** 是否是滚动状态 */
	public boolean isScrolling() {
		return mScrolling;
	}

	/** 是否需要歌词特效 */
	public boolean isNeedRender() {
		return mNeedRender;
	}

	/** 是否显示高亮 */
	public void setShowHighLightPlayColor(boolean show) {
		mShowHighLightPlayColor = show;
	}

	/** 设置高亮颜色 */
	public void setHighLightPlayColor(int color) {
		mHighLightPlayColor = color;
	}

	/** 设置是否需要歌词特效 */
	public void setNeedRender(boolean needRender) {
		mNeedRender = needRender;
	}

	/** 拖动的时候是否渲染歌词 */
	public void setNeedRenderInTouch(boolean needRenderInTouch) {
		mNeedRenderInTouch = needRenderInTouch;
	}

	/** 获取当前播放行 */
	public int getCurrentIndex() {
		return mCurrentIndex;
	}

	/** 是否显示已播放部分 */
	public boolean isShowPlayedColor() {
		return mShowPlayedColor;
	}

	/** 设置显示已播放部分 */
	public void setShowPlayedColor(boolean showPlayed) {
		mShowPlayedColor = showPlayed;
	}

	/** 是否是渐变模式 */
	public boolean isFadeMode() {
		return mFadeMode;
	}

	/** 是否正在fling */
	public boolean isInFling() {
		return mFling;
	}

	/** 设置播放行放大*/
	public void setPlayCellBig(boolean needBig) {
		mPlayCellBig = needBig;
	}

	/** 设置渐变模式 */
	public void setFadeMode(boolean fade) {
		mFadeMode = fade;
	}

	/** 是否播放cell放大 */
	public boolean isPlayCellBig() {
		return mPlayCellBig;
	}

	/** 获取放大字体倍数 */
	public float getFontScale() {
		return mFontScale;
	}

	/** 是否自定义颜色 */
	protected boolean isCustomColor() {
		return false;
	}

	/***** 自定义颜色相关开始 *****/

	protected int getUnPlayColor(CellView cellView) {
		return mUnPlayColor;
	}

	protected int getPlayFrontColor(CellView cellView) {
		return mPlayFrontColor;
	}

	protected int getPlayedColor(CellView cellView) {
		return mPlayedColor;
	}

	/***** 自定义颜色相关结束 *****/

	protected float mCustomStartOffset;

	/** 一般歌词一行的高度 */
	public float getNormalCellHeight() {
		// Example: word height 50 and margin 50 give 100 for Origin; a second language line adds
		// another word height plus the row margin, 2 * 50 + 50 + 10 = 160 with a row margin of 10.
		return mLanguage == Language.Origin ? mWordHeight + mCellMargin
				: 2 * mWordHeight + mCellMargin + mRowMargin;
	}

	/** 设置自定义的起始偏移量 */
	public void setCustomStartOffset(float startOffset) {
		mCustomStartOffset = startOffset;
	}

	/** 字体放大倍数 */
	private float mFontScale = 1.16F;
	/** 滚动到第几行 */
	protected int mScrollIndex;
	/** 显示的起始行 */
	protected int mStartIndex;
	/** 显示的结束行 */
	protected int mEndIndex;

	/** 设置cellRect位置  */
	public void setCellRect(float rectTop, float rectBottom, int color) {
		mCellRect.setColor(color);
		mCellRect.setStartAndEndPosition(rectTop, rectBottom); //相对于中心线
	}

	/** 根据cellView设置cellRect */
	public void setCellRect(CellView cellView, int color) {
		mCellRect.setColor(color);
		mCellRect.setStartAndEndPosition(cellView.getStartPosition(), cellView.getEndPosition()); //相对于中心线
	}

	/** 清除cellRect */
	public void clearCellRect() {
		mCellRect.clear();
	}

	/** 得到cellRect 的相对坐标（相对于view ， 因为后面减去了偏移量） */
	public float getCellRectLocationInView() {
		return mCellRect.getStartPosition() + mStartOffset - mScrollOffset;
	}

	/** 获取cellRect的高度 */
	public float getCellRectHeight() {
		return mCellRect.getCellRectHeight();
	}

	/** 设置歌词块Drawer */
	public void setDrawer(IDrawer drawer) {
		mDrawer = drawer;
	}

	/**
	 * 行画完后的回调，在这个回调里可以对行的背景图形之类进行操作
	 *
	 * @param canvas          画布
	 * @param startTime       行开始播放时间
	 * @param endTime         行结束时间
	 * @param startPosition   行开始坐标
	 * @param rowHeight       行渲染区高度
	 * @param isCurrent       是否是当前播放行
	 */
	public void onRowDraw(Canvas canvas, long startTime, long endTime, int rowIndex, int rowNum, float startPosition, float rowHeight, boolean isCurrent) {
	}

	/**
	 * cell画完后的回调，在这个回调里可以对cell的背景图形之类进行操作
	 *
	 * @param canvas          画布
	 * @param beginTime       cell开始播放时间
	 * @param endTime         cell结束时间
	 * @param realEndTime     cell 实际结束时间
	 * @param startPosition   cell开始坐标(已加上mStartOffset并减去mScrollOffset)
	 * @param cellHeight      cell渲染区高度
	 * @param totalRowNum     一共多少行歌词
	 */
	public void onCellDraw(Canvas canvas, long beginTime, long endTime, long realEndTime, float startPosition, float cellHeight, int totalRowNum) {
	}

	/** 歌词布局后回调 */
	protected void onAfterCellMeasure() {
	}

	/** 初始化完成后的回调，子类在这里做自己的初始化 */
	protected void onInit() {
	}

	/** 格子里每行画完后的回调 */
	public void onRowDraw(Canvas canvas, CellView cellView, int dataIndex, int rowIndex, float rowX, float rowTop) {
	}

	/** 返回 true 时不再画该格子余下的行 */
	public boolean filterCellShow(float top, CellView cellView) {
		return false;
	}

	/** 是否允许断行 */
	public boolean breakLine() {
		return true;
	}

	/** 是否有效的cellRect */
	public boolean hasCellRect() {
		// A band is drawn only when it has a positive height and is marked visible.
		return mCellRect != null && mCellRect.getCellRectHeight() > 0 && mCellRect.isVisible;
	}

	/** 关闭 cellRect的渲染 */
	public void hideCellRect() {
		if (mCellRect != null) {
			mCellRect.isVisible = false;
		}
	}

	/** 设置KTV滚动监听器 */
	public void setOnKtvScrollListener(OnKtvScrollListener listener) {
		mKtvScrollListener = listener;
	}

	/** 回调歌词滚动监听器  */
	public void callOnScrollChangeListener(float dirY) {
		// dirY is old offset minus new offset; the listener hears it first, then the subclass
		// hook.
		if (mKtvScrollListener != null) {
			mKtvScrollListener.onScrollChange(dirY);
		}
		handleScrollMove(dirY);
	}

	/** 滚动move时需要处理的事 */
	protected void handleScrollMove(float dirY) {
	}

	/** 滑动停止后调用，回调对应cellView的开始时间 */
	class CallSlideStopRunnable implements Runnable {

		CellView cellView;

		@Override
		public void run() {
			// Reports the stored row's begin time and marks the call as coming from the end of a
			// slide.
			if (cellView != null) {
				callSlidingStopListener(cellView.getCellBeginTime(), true);
			}
		}
	}

	/** 滑动完毕之后的回调，子类可重写
	 *
	 * @param fromStopTouch 是否来自滑动停止 */
	protected void callSlidingStopListener(long currentTime, boolean fromStopTouch) {
	}

	/** ktv歌词滚动监听器 */
	public interface OnKtvScrollListener {
		/** 偏移量改变回调 */
		public void onScrollChange(float dirY);
	}

	/** 获取所有cell */
	public SparseArray<CellView> getAllCellView() {
		// Returns the live map, so changes made through it show up on the next draw.
		return mSparseArrayCell;
	}
}
