/*
 * Draws the menu behind the content as two halves folded toward each other, with a shaded crease.
 * The fold amount mTransfer runs from 0 (flat) to half the content width (fully folded, nothing
 * drawn), and setSliding derives the vertical pinch mOffest from it; dispatchDraw reads both on
 * every frame. Two paths change the fold: scrollBehindTo maps the drag position to a fold, while
 * show and close start a Handler loop that reposts itself every mUseTime ms and eases mTransfer
 * over mDelayed ms. The handler, the scroll callback and drawing all share this state.
 */
package com.zaltatro.framework.component.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;

/**   
 * @Description: 多图层扭曲、显示/隐藏
 */
public class CustomSkewViewBehind extends CustomViewBehind {
	private static final String TAG = CustomSkewViewBehind.class.getSimpleName();

	public CustomSkewViewBehind(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Field initializers have already run here, so color holds both stops; the right-to-left
		// gradient shades the right half's edge at the crease and the left-to-right one shades the
		// left half's.
		mGradientDrawableR = new GradientDrawable(
				GradientDrawable.Orientation.RIGHT_LEFT, color);
		mGradientDrawableL = new GradientDrawable(
				GradientDrawable.Orientation.LEFT_RIGHT, color);

	}

	public CustomSkewViewBehind(Context context) {
		this(context, null);

		mGradientDrawableR = new GradientDrawable(
				GradientDrawable.Orientation.RIGHT_LEFT, color);
		mGradientDrawableL = new GradientDrawable(
				GradientDrawable.Orientation.LEFT_RIGHT, color);

	}

	private GradientDrawable mGradientDrawableR;
	private GradientDrawable mGradientDrawableL;

	/* 图层数 要为偶数 应为有分左右图层 */
	private int mBlockNum = 2;

	/* 图层偏移量 */
	private int mTransfer = 0;

	/* 画图处理的类 */
	private Handler mHandler;

	/**
	 * FADEIN raises mTransfer toward half the width (folding shut); FADEOUT lowers it to 0 (flat).
	 */
	public static final int MSG_FADEIN = 0x1001;
	public static final int MSG_FADEOUT = 0x1002;

	/* 菜单展现耗费的时间 */
	private long mDelayed = 500;

	/* 每次执行间隔 */
	private long mUseTime = 10;

	/* 开始时间 */
	private long mStartTime = 0;

	/* 当前时间 */
	private long mCurrentTime = 0;

	/* 最大旋转范围 */
	public final float MAXDEPTH = 70;

	private float mOffest = 0;

	private int[] color = { 0x00333333, 0x10333333 };

	/* View 宽度 */
	private int mContentWidth = 0;

	/* 滑动的偏移 */
	private float temp = 0.f;

	/**
	 * @Declaration: 执行动画操作类
	 */
	{
		// The no-argument Handler is bound to the looper of the thread that constructs this view,
		// so the animation steps run there.
		mHandler = new Handler() {

					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);

						float initialInterpolation;
						switch (msg.what) {
						// Reposts itself every mUseTime ms until progress reaches 1; with width
						// 400 and progress 0.25, mTransfer = 200 * 0.25 = 50.
						case MSG_FADEIN:
							initialInterpolation = getDelay();
							if (initialInterpolation == 1) {
								mHandler.removeMessages(MSG_FADEIN);
							} else {
								mHandler.sendEmptyMessageDelayed(MSG_FADEIN, mUseTime);
							}

							int mWidth = mContent.getWidth();
							mTransfer = (int) (mWidth / 2 * initialInterpolation);
							setSliding(mTransfer);
							break;
						case MSG_FADEOUT:
							initialInterpolation = getDelay();
							if (initialInterpolation == 1) {
								mHandler.removeMessages(MSG_FADEOUT);
							} else {
								mHandler.sendEmptyMessageDelayed(MSG_FADEOUT, mUseTime);
							}

							mWidth = mContent.getWidth();
							mTransfer = (int) (mWidth / 2 * (1 - initialInterpolation));
							setSliding(mTransfer);
							break;
						}
					}

					// Elapsed time since mStartTime as a fraction of mDelayed, clamped to 0..1;
					// 250 ms into a 500 ms run gives 0.5.
					private float getDelay() {
						mCurrentTime = AnimationUtils.currentAnimationTimeMillis();
						float t = (mCurrentTime - mStartTime) * 1f / mDelayed;
						t = Math.min(t, 1);
						t = Math.max(t, 0);
						return t;
					}

				};
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// w is the width of one half; once the fold consumes it, tw is 0 and nothing is drawn.
		float w = mContent.getWidth() * 1.0f / mBlockNum;
		int tw = (int) Math.max(w - mTransfer, 0);

		int width = mContent.getHeight();
		int l = mContent.getWidth();
		int height = mContent.getHeight();

		if (tw != 0) {
			drawSkew(canvas, w, width, 0, 0, height);
		}
	}

	private void drawSkew(Canvas canvas, float w, int width, int left, int top,
			int height) {

		mOffest = Math.max(mOffest, 0);

		// Left half: the matrix pulls its right edge in by mTransfer and pinches that edge's
		// corners by mOffest, giving a trapezoid, then the children are drawn clipped to that
		// half.
		canvas.save();
		Matrix matrix = new Matrix();

		float[] src = { 0, 0, w, 0, w, width, 0, width };

		float[] dst = { 0, 0, w - mTransfer, mOffest, w - mTransfer,
				width - mOffest, 0, width };

		matrix.setPolyToPoly(src, 0, dst, 0, 4);
		canvas.concat(matrix);

		canvas.clipRect(left, top, left + w, top + height);
		super.dispatchDraw(canvas);

		shadowSkewL(canvas, w, width, left, top, height);
		canvas.restore();

		canvas.save();
		// Right half: its pinched left edge maps to w + mTransfer, so shifting by -2 * mTransfer
		// lands it on w - mTransfer, meeting the left half's edge.
		canvas.translate(-mTransfer * 2, 0);

		matrix = new Matrix();
		float[] src1 = { w, 0, mBlockNum * w, 0, mBlockNum * w, width, w, width };

		float[] dst1 = { w + mTransfer, mOffest, mBlockNum * w, 0,
				mBlockNum * w, width, w + mTransfer, width - mOffest };

		matrix.setPolyToPoly(src1, 0, dst1, 0, 4);
		canvas.concat(matrix);

		canvas.clipRect(left + w, top, left + mBlockNum * w, top
				+ height);
		super.dispatchDraw(canvas);

		shadowSkewR(canvas, w, width, left, top, height);
		canvas.restore();
	}

	/**
	 * @param canvas
	 * @param w
	 * @param width
	 * @param left
	 * @param top
	 * @param height
	 * @Declaration:连接处做一个渐变效果
	 */
	private void shadowSkewL(Canvas canvas, float w, int width, int left, int top,
			int height) {
		// Shades the strip from w - mTransfer to one pixel past w, under the same skew, so the
		// shade widens as the fold grows.
		int mShadowWidth = (int) (left + w - mTransfer);
		mGradientDrawableL.setBounds(mShadowWidth, top, (int) w + 1, height);
		mGradientDrawableL.draw(canvas);
	}

	private void shadowSkewR(Canvas canvas, float w, int width, int left, int top,
			int height) {
		int mShadowWidth = left + (int) w;
		int mShadowWidth2 = mShadowWidth + mTransfer;
		mGradientDrawableR.setBounds(mShadowWidth - 1, top, mShadowWidth2, height);
		mGradientDrawableR.draw(canvas);
	}

	/**
	 * Clamps i to 0..half width; with half width 200 and i = 50, mOffest = 0.25 * 70 = 17.5. A
	 * zero width resets the fold and skips redrawing.
	 */
	public void setSliding(int i) {
		int w = mContent.getWidth() / 2;
		w = Math.max(w, 0);
		int x = Math.max(Math.min(i, w), 0);
		if (w == 0) {
			mTransfer = 0;
			mOffest = 0;
			return;
		}
		float temp = x * 1.0f / w;
		
		mOffest = temp * MAXDEPTH;
		mTransfer = x;
		postInvalidate();
	}

	/**
	 * @Declaration: 打开侧边栏
	 */
	public void show() {
		// Backdates the start so the run resumes from the current fold: with mTransfer 100 of 200,
		// the start moves back 250 ms, the first tick computes 0.5 and mTransfer stays 100.
		// Removing FADEIN first keeps the two loops from fighting.
		mHandler.removeMessages(MSG_FADEIN);
		mStartTime = AnimationUtils.currentAnimationTimeMillis();

		int w = mContent.getWidth() / 2;
		float temp = 1 - mTransfer * 1f / w;
		mStartTime -= temp * mDelayed;
		mHandler.sendEmptyMessage(MSG_FADEOUT);
	}

	/**
	 * @Declaration: 关闭侧边栏
	 */
	public void close() {
		// Mirrors show: mTransfer 50 of 200 backdates the start by 125 ms, so the run continues
		// from 0.25.
		mHandler.removeMessages(MSG_FADEOUT);

		mStartTime = AnimationUtils.currentAnimationTimeMillis();
		int w = mContent.getWidth() / 2;
		float temp = mTransfer * 1f / w;
		mStartTime -= temp * mDelayed;

		mHandler.sendEmptyMessage(MSG_FADEIN);
	}

	public long getDelayed() {
		return mDelayed;
	}

	public void setDelayed(long delayed) {
		this.mDelayed = delayed;
	}

	/**
	 * @Declaration:布局，添加内容，菜单
	 * @see android.view.ViewGroup#onLayout(boolean, int, int, int, int)
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;

		// Both contents are laid out at the origin, narrowed by mWidthOffset.
		mContent.layout(0, 0, width - mWidthOffset, height);

		if (mSecondaryContent != null) {
			mSecondaryContent.layout(0, 0, width - mWidthOffset, height);
		}
	}
	
	@Override
	public void scrollBehindTo(View content, int x, int y) {
		// Content width 500, offset 100, x = -100: 1 - 100/400 = 0.75, so the fold is 200 * 0.75 =
		// 150; a full scroll gives 0, so the menu lies flat.
		int vis = (int) Math.abs(x);
		mContentWidth = content.getWidth() - mWidthOffset;
		temp = 1 - vis * 1.0f / mContentWidth;

		float temp2 = mContentWidth / 2;
		setSliding((int) (temp2 * temp));
	}
}
