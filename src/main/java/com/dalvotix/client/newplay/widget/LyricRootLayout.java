/*
 * Detects click and long press itself while dispatching touches, before children see them. A
 * delayed runnable fires the long press, a move beyond the touch slop cancels the pending press,
 * and an ACTION_UP that stays within the slop fires the click. onTouchEvent turns the UP into a
 * CANCEL so the base View does not click a second time. An optional DispatchTouchListener can take
 * events before any of this runs.
 */
package com.dalvotix.client.newplay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.zaltatro.framework.component.debug.KGLog;

/***
 * 歌词根布局，在分发触摸事件时自行处理点击与长按
 */
public class LyricRootLayout extends RelativeLayout {

	public interface DispatchTouchListener {
		// 是否拦截进一步分发
		boolean onDispatchTouch(MotionEvent event);
	}

	// 触摸分发监听
	private DispatchTouchListener dispatchTouchListener;
	public View.OnClickListener clickListener;
	public View.OnLongClickListener longClickListener;
	/**
	 * Set by the long-press runnable and cleared on each down, up, or cancelling move. An UP that
	 * arrives after a long press has fired therefore skips the click.
	 */
	private boolean longPressTriggered;
	private int longPressTimeout;
	private Runnable longPressRunnable;
	private int downX, downY, upX, upY, moveX, moveY;
	private boolean pressCancelled = false, pressPending = false;
	private int touchSlop;

	public LyricRootLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public LyricRootLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LyricRootLayout(Context context) {
		super(context);
		init();
	}

	private void init() {
		ViewConfiguration vc = ViewConfiguration.get(getContext());
		touchSlop = vc.getScaledTouchSlop();
		longPressRunnable = new Runnable() {
			public void run() {
				// cancelPress or a large move sets pressCancelled, which stops a long press that
				// was already posted from firing.
				if (!pressCancelled) {
					longPressTriggered = true;
					if (longClickListener != null) {
						longClickListener.onLongClick(LyricRootLayout.this);
					}
				}
			}
		};
		longPressTimeout = ViewConfiguration.getLongPressTimeout();
	}
	
	/** 设置触摸监听
	* @param dispatchTouchListener
	*/
	public void setDispatchTouchListener(
			DispatchTouchListener dispatchTouchListener) {
		this.dispatchTouchListener = dispatchTouchListener;
	}

	public boolean dispatchTouchEvent(MotionEvent ev) {

		// When the listener returns true, the event is consumed outright: no press tracking runs
		// and children never receive it.
		if (dispatchTouchListener != null) {
			if (dispatchTouchListener.onDispatchTouch(ev)) {
				return true;
			}
		}

		boolean ret = false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A fresh press resets all state left over from the previous gesture. The long-press
			// timer is posted only when a long-click listener exists.
			pressCancelled = false;
			pressPending = true;
			downX = (int) ev.getX();
			downY = (int) ev.getY();
			longPressTriggered = false;
			if (longClickListener != null) {
				// 有长按监听
				postDelayed(longPressRunnable, longPressTimeout);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			upX = (int) ev.getX();
			upY = (int) ev.getY();

			// Both slop tests are strict. With a touchSlop of 16 and a press at x=100, lifting at
			// x=115 clicks but lifting at x=116 does not. A CANCEL clears state here but never
			// clicks.
			if (ev.getAction() == MotionEvent.ACTION_UP
					&& !longPressTriggered && !pressCancelled// 没有取消长按操作
					&& Math.abs(upX - downX) < touchSlop// 位移在临界值内
					&& Math.abs(upY - downY) < touchSlop
					&& hasOnClickListeners() && isEnabled()) {
				clickListener.onClick(this);
			}
			// The timer is only ever posted when a long-click listener exists, so its removal is
			// tied to the same check.
			if (longClickListener != null) {
				longPressTriggered = false;
				removeCallbacks(longPressRunnable);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			moveX = (int) ev.getX();
			moveY = (int) ev.getY();
			// The move must exceed the slop, so a drift of exactly touchSlop keeps the press
			// alive. Only the first such move acts, because pressPending is then cleared.
			if (pressPending
					&& (Math.abs(moveX - downX) > touchSlop || Math.abs(moveY
							- downY) > touchSlop)) {
				pressCancelled = true;
				pressPending = false;
				longPressTriggered = false;
				removeCallbacks(longPressRunnable);
			}
			break;
		}
		ret = super.dispatchTouchEvent(ev);
		return ret;
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// The click was already delivered while dispatching; finish View's handling without clicking again.
			event.setAction(MotionEvent.ACTION_CANCEL);
			boolean handled = super.onTouchEvent(event);
			event.setAction(MotionEvent.ACTION_UP);
			return handled;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Reports the field kept by this class, which the UP check above relies on, rather than the
	 * listener slot of the base View.
	 */
	public boolean hasOnClickListeners() {
		return clickListener != null;
	}

	public void setOnLongClickListener(
			OnLongClickListener longClickListener) {
		// Marking the view long-clickable keeps the base View's state in line, while the listener
		// itself is kept only in this class's field.
		if (!isLongClickable()) {
			setLongClickable(true);
		}
		this.longClickListener = longClickListener;
	}

	/**
	 * The listener is kept only in this class's field; setClickable makes the base View take part
	 * in touch handling.
	 */
	public void setOnClickListener(View.OnClickListener clickListener) {
		if (!isClickable()) {
			setClickable(true);
		}
		this.clickListener = clickListener;
	}

	/**
	 * Cancels the current gesture's click and pending long press without removing the posted
	 * runnable. The runnable still runs later but does nothing.
	 */
	public void cancelPress() {
		pressCancelled = true;
		pressPending = false;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		KGLog.d("onAttachedToWindow");
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		KGLog.d("onDetachedFromWindow");
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		KGLog.d("onWindowVisibilityChanged:" + visibility);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		KGLog.d("onVisibilityChanged:" + visibility);
	}

	@Override
	public boolean performClick() {
		// A programmatic click goes straight to this class's listener; the base View handles it
		// only when no listener is set.
		if (clickListener != null) {
			clickListener.onClick(this);
			return true;
		}
		return super.performClick();
	}

}
