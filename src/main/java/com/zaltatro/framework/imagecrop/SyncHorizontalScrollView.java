/*
 * Keeps a linked view in step with this horizontal scroll view. Each scroll change is turned into
 * a fraction from 0 to 1 by getScrollPos. setScrollTo then lays the linked view out at that
 * fraction of its parent's padded width. The flag mSmoothScroll gates this: once setSmoothScrollTo
 * sets it, scrolls stop moving the linked view until setmSmoothScroll(false) clears it.
 */
package com.zaltatro.framework.imagecrop;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * 
 * 简单的联动 间距按照比率计算 进行定位 自定义的可以根据需求改动
 */
public class SyncHorizontalScrollView extends HorizontalScrollView {

	private boolean mSmoothScroll = false;

	public SyncHorizontalScrollView(Context context) {
		super(context);
	}

	public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SyncHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	private View mView;// 联动控件
	private float mMove;// 左右移动比率
	private float mLinkViewMove;// 联动控件移动比率
	

	/**
	 * 将要联动的控件，传到本类中
	 * 
	 */
	public void setScrollView(View view) {
		mView = view;
	}

	/**
	 * 这个可写也可以不写，左右移动的比率计算
	 * 
	 * @param pos
	 *            滚动条的左右移动比率
	 */
	public void setSmoothScrollTo(float pos) {
		// The flag is set before smoothScrollTo and is not cleared here, so onScrollChanged leaves
		// the linked view where it is during and after this animation.
		mSmoothScroll = true;// 制造平滑效果

		// The maximum scroll offset. For example, range 1000 and width 400 give 600, so pos 0.25
		// scrolls to 150, and pos values outside 0..1 are clamped to 0 or 600.
		int minus = computeHorizontalScrollRange() - this.getWidth();
		int x = (int) (minus * pos);
		if (x < 0) {
			x = 0;
		} else if (x > minus) {
			x = minus;
		}
		smoothScrollTo(x, 0);

	}

	/**
	 * 分析感应控件在x轴上的移动比率
	 * 
	 * @param x
	 *            在x轴上移动的距离
	 */
	public double getScrollPos(int x) {
		// Inverse of setSmoothScrollTo: with a maximum of 600, x=150 gives 0.25. The x<=0 and
		// x>=minus checks come first, so a zero maximum never reaches the division.
		int minus = computeHorizontalScrollRange() - this.getWidth();

		if (x <= 0) {
			return 0;
		} else if (x >= minus) {
			return 1;
		}

		return (float) x / minus;
	}

	/**
	 * 控制联动控件移动的位置
	 * 
	 * @param move
	 *            感应控件在x轴上的移动比率
	 * @param view
	 *            联动控件
	 */
	public void setScrollTo(double move, View view) {

		int parentviewLeftPaddingpadding = ((View) view.getParent())
				.getPaddingLeft();

		Log.i("SyncHorizontalScrollView", "ppadleft:"
				+ parentviewLeftPaddingpadding);

		int parentviewRightPaddingpadding = ((View) view.getParent())
				.getPaddingRight();
		Log.i("SyncHorizontalScrollView", "ppadright:"
				+ parentviewRightPaddingpadding);

		int width = ((View) view.getParent()).getWidth();

		// rate turns move * innerWidth into move * (innerWidth - view width). For example, parent
		// 300, padding 10 each and view 40 give inner 280, so vleft = move*240 + 10, and move 0.5
		// lays the view out at 130..170.
		double scAll = width - parentviewLeftPaddingpadding
				- parentviewRightPaddingpadding - view.getWidth();
		
		double rate = scAll/(width - parentviewLeftPaddingpadding
				- parentviewRightPaddingpadding);
		
		Log.i("SyncHorizontalScrollView", "联动控件的相对移动比率rate:" + (rate));
		

		Log.i("SyncHorizontalScrollView", "控件本身的相对移动:" + (move));
		Log.i("SyncHorizontalScrollView", "联动控件父控件宽度:" + width);
		Log.i("SyncHorizontalScrollView", "联动控件宽度:" + view.getWidth());

		int vleft = (int) (move * (width - parentviewLeftPaddingpadding
				- parentviewRightPaddingpadding) * rate) + parentviewLeftPaddingpadding;
		Log.i("SyncHorizontalScrollView", "vleft:" + (vleft));

		int vright = view.getWidth() + vleft;

		// 限制联动控件不超出父控件的内边距范围
		if (vleft < parentviewLeftPaddingpadding) {
			vleft = parentviewLeftPaddingpadding;
			vright = parentviewLeftPaddingpadding + view.getWidth();
		}
		if (vright > (width - parentviewRightPaddingpadding)) {
			vleft = (width - parentviewRightPaddingpadding) - view.getWidth();
			vright = (width - parentviewRightPaddingpadding);
		}
		// Sets the bounds directly rather than through layout params, so the parent's next layout
		// pass may reposition the view.
		view.layout(vleft, view.getTop(), vright, view.getBottom());

	}

	public void setVerticalSeekBars(final View view) {

	}

	public void setmSmoothScroll(boolean bol) {
		mSmoothScroll = bol;
	}

	/**
	 * 监听事件
	 * 
	 * @param l
	 *            左右移动
	 * @param t
	 *            上下移动
	 * @param oldl
	 *            旧的x位置
	 * @param oldt
	 *            旧的y位置
	 */

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		if (!mSmoothScroll) {// 记录位置并移动 !mSmoothScroll 联动控件无平滑效果
			double m;
			m = getScrollPos(l);
			if (mView != null) {
				setScrollTo(m, mView);
			}
		}

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		// Always returns false, so this view never takes a touch gesture away from its children.
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
}
