/*
 * Builds on the framework's pull-to-refresh list. On top of the behavior described on the class,
 * it takes its background from the skin manager and shows or hides the footer hint together with
 * the footer. It also lets a PostAnimationListener observe animation posts and flings.
 * reportScrollStateChange sends every fling to that listener but passes only changed states on to
 * onScrollStateChanged, which then reaches the size listener and the PauseOnScrollListener.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.widget.XListView;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.OnSizeChangedListener;
import com.dalvotix.client.loadimage.ImageLoaderManager;

import midevik.PullToZoomHelper.PostAnimationListener;

/**
 * An XListView that reports the header's right and bottom edges on scroll, scroll-state change and
 * selection. It also forwards scroll events to a PauseOnScrollListener built from the image loader.
 */
@Deprecated
public class XXListView extends XListView {

	/**
	 * Last state passed on by reportScrollStateChange; it starts idle, so an idle report before
	 * any other state is dropped.
	 */
	private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;

	private OnSizeChangedListener scrollListener = null;
	private PauseOnScrollListener pauseOnScrollListener;

	public XXListView(Context context) {
		super(context);
		initView();
	}

	public XXListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public XXListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		// If no image loader exists when the list is built, scroll events are never forwarded to
		// PauseOnScrollListener for the life of this list.
		if (ImageLoaderManager.getInstance().getImageLoader() != null) {
			// The loader is read only here; the two true flags ask the listener to pause image
			// loading both while dragging and while flinging.
			pauseOnScrollListener = new PauseOnScrollListener(ImageLoaderManager
					.getInstance().getImageLoader(), true, true);
		}
		// 换肤
		this.setBackgroundColor(SkinManager.getInstance().getInteger(
				R.color.b_color_c4));

		setDividerHeight(0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// The header edges are sent on every scroll callback, so the listener can follow the
		// header as it moves.
		if (scrollListener != null) {
			scrollListener.onSizeChanged(getHeadViewScrollX(),
					getHeadViewScrollY());
		}
		if (pauseOnScrollListener != null) {
			pauseOnScrollListener.onScroll(view, firstVisibleItem,
					visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollStateNew) {
		super.onScrollStateChanged(view, scrollStateNew);
		if (scrollListener != null) {
			scrollListener.onSizeChanged(getHeadViewScrollX(),
					getHeadViewScrollY());
		}
		if (pauseOnScrollListener != null) {
			pauseOnScrollListener.onScrollStateChanged(view, scrollStateNew);
		}
	}

	@Override
	public void setSelection(int position) {
		super.setSelection(position);
		if (scrollListener != null) {
			scrollListener.onSizeChanged(getHeadViewScrollX(),
					getHeadViewScrollY());
		}
	}

	@Override
	public void setRefreshTime(String time) {
		super.setRefreshTime(time);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
	}

	protected int getHeadViewScrollTest() {
		int top = 0;
		if (mHeaderView != null) {
			// The header's bottom edge, clamped at 0, serves as its visible depth; for example, a
			// header whose bottom is at 120 reports 120.
			top = Math.max(0, mHeaderView.getBottom());
			// Once the list is past its first row, or the header shows no height, 0 is reported
			// even if getBottom is positive.
			if (getFirstVisiblePosition() > 0
					|| mHeaderView.getVisiableHeight() <= 0) {
				top = 0;
			}
		}
		return top;
	}

	protected int getHeadViewScrollY() {
		return getHeadViewScrollTest();
	}

	protected int getHeadViewScrollX() {
		if (mHeaderView != null) {
			// The header's right edge, clamped at 0; without a header the result is 0.
			return Math.max(0, mHeaderView.getRight());
		}
		return 0;
	}

	@Override
	public void stopRefreshScroll() {
		super.stopRefreshScroll();
	}

	@Override
	public void stopLoadMore() {
		super.stopLoadMore();
	}

	public OnSizeChangedListener getScrollListener() {
		return scrollListener;
	}

	public void setScrollListener(OnSizeChangedListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	@Override
	public void setFooterEmpty(boolean b) {
		super.setFooterEmpty(b);
		if (b) {
			// In both branches the hint view's visibility follows the footer's.
			mFooterView.hide();
			mFooterView.mHintView.setVisibility(View.GONE);
		} else {
			mFooterView.show();
			mFooterView.mHintView.setVisibility(View.VISIBLE);
		}
	}
	
	
	PostAnimationListener postAnimationListener;
	public void setPostAnimation(PostAnimationListener postAnimationListener) {
		this.postAnimationListener=postAnimationListener;
	}

	@Override
	public void postOnAnimation(Runnable action) {
		// The listener hears of each runnable before it is queued, not when it runs.
		if(postAnimationListener!=null){
			postAnimationListener.onPostAnimation();
		}
		super.postOnAnimation(action);
	}
	void reportScrollStateChange(int newState) {
		// Every fling report reaches onFling, repeats included; only a change of state reaches
		// onScrollStateChanged.
		if(newState==OnScrollListener.SCROLL_STATE_FLING){
			if(postAnimationListener!=null){
				postAnimationListener.onFling(this);
			}
		}
		if (newState != this.scrollState) {
			this.scrollState = newState;
			onScrollStateChanged(this, newState);
		}
	}
	
	public void setFooterLoading(){
		mFooterView.setState(2);
	}

	/** Scrolls header and footer back to their normal, unpulled state. */
	public void resetState() {
		resetHeader();
		resetFooter();
	}
	
}
