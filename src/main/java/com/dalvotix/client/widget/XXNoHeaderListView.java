/*
 * Gives a list without a pull header the same image-loader pausing and animation hooks as
 * XXListView. Each scroll callback runs super first and then the PauseOnScrollListener.
 * reportScrollStateChange sends every fling to the PostAnimationListener and passes only changed
 * states to onScrollStateChanged. Attaching to and detaching from the window are logged, and
 * exceptions from state restore are swallowed.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.widget.NoHeaderListView;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.OnSizeChangedListener;
import com.dalvotix.client.loadimage.ImageLoaderManager;

import midevik.PullToZoomHelper.PostAnimationListener;

/**
 * A NoHeaderListView that forwards scroll events to a PauseOnScrollListener built from the image loader. Unlike
 * XXListView, it reports no header position.
 */
public class XXNoHeaderListView extends NoHeaderListView{
	private PauseOnScrollListener pauseOnScrollListener;

	/**
	 * Last state passed on by reportScrollStateChange; it starts idle, so an idle report before
	 * any other state is dropped.
	 */
	private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
	private OnSizeChangedListener scrollListener = null;

	public XXNoHeaderListView(Context context) {
		super(context);
		initView();
	}

	
	public XXNoHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public XXNoHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		// With no image loader at construction, scroll events are never forwarded to PauseOnScrollListener.
		if (ImageLoaderManager.getInstance().getImageLoader() != null) {
			// The two true flags ask the listener to pause image loading while dragging and while
			// flinging; the loader is looked up only at construction.
			pauseOnScrollListener = new PauseOnScrollListener(ImageLoaderManager
					.getInstance().getImageLoader(), true, true);
		}
		// The background is a fixed resource color, read once here.
		this.setBackgroundColor(getResources().getColor(R.color.listview_bg));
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
		// super does the list's own scroll work first, and then the image loader sees the same
		// values.
		if (pauseOnScrollListener != null) {
			pauseOnScrollListener.onScroll(view, firstVisibleItem,
					visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollStateNew) {
		super.onScrollStateChanged(view, scrollStateNew);
		if (pauseOnScrollListener != null) {
			pauseOnScrollListener.onScrollStateChanged(view, scrollStateNew);
		}
	}

	@Override
	public void setSelection(int position) {
		super.setSelection(position);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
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
		// The footer and its hint view are shown or hidden together.
		if (b) {
			mFooterView.hide();
			mFooterView.mHintView.setVisibility(View.GONE);
		} else {
			mFooterView.show();
			mFooterView.mHintView.setVisibility(View.VISIBLE);
		}
	}

	PostAnimationListener postAnimationListener;

	public void setPostAnimation(PostAnimationListener postAnimationListener) {
		this.postAnimationListener = postAnimationListener;
	}

	@Override
	public void postOnAnimation(Runnable action) {
		// Runs before each runnable is queued.
		if (postAnimationListener != null) {
			postAnimationListener.onPostAnimation();
		}
		super.postOnAnimation(action);
	}

	void reportScrollStateChange(int newState) {
		// Every fling reaches the listener, while onScrollStateChanged runs only when the state
		// differs from the last one passed on.
		if (newState == OnScrollListener.SCROLL_STATE_FLING) {
			if (postAnimationListener != null) {
				postAnimationListener.onFling(this);
			}
		}
		if (newState != this.scrollState) {
			this.scrollState = newState;
			onScrollStateChanged(this, newState);
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		KGLog.e("window", "onDetachedFromWindow");
	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		KGLog.e("window", "onAttachedToWindow");
	}
	
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// Any exception from the superclass restore is caught and dropped, so a failed restore
		// does not propagate to the caller.
		try{
		    super.onRestoreInstanceState(state);
		}catch(Exception e){
			
		}
	}
}
