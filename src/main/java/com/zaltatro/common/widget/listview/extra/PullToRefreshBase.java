package com.zaltatro.common.widget.listview.extra;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A container that lets the user pull its scrollable view (from createRefreshableView) past its
 * start or end to refresh it. A header (start) and a footer (end) loading layout sit outside the
 * visible area; pulling scrolls this container to show them. Released beyond the header's size,
 * the container turns to REFRESHING and tells its OnRefreshListener2; onRefreshComplete scrolls
 * it back. Subclasses say when their view is at its start or end.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Pulls move the container by this fraction of the finger's travel. */
	private static final float FRICTION = 2.0f;
	private static final int SCROLL_DURATION_MS = 200;

	/** Which ends of the view can be pulled. */
	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		public boolean permitsPullToRefresh() {
			return this != DISABLED;
		}

		public boolean showHeaderLoadingLayout() {
			return this == PULL_FROM_START || this == BOTH;
		}

		public boolean showFooterLoadingLayout() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, OVERSCROLLING
	}

	public enum Orientation {
		VERTICAL, HORIZONTAL
	}

	/** The look of the loading layouts' indicator. */
	public enum AnimationStyle {
		ROTATE, FLIP
	}

	/** Told that a pull asked for a refresh. */
	public interface OnRefreshListener {
		void onRefresh(Object... args);
	}

	/** Told which end was pulled: the start (down) or the end (up). */
	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** Told by a page that the refresh it was asked for has finished. */
	public interface OnRefreshCompleteListener {
		void onPullToRefreshComplete(Object... params);
	}

	/** A page inside a pull-to-refresh container that refreshes when the container is pulled. */
	public interface RefreshCallback {
		void onRefresh(Object... args);
	}

	/** A page that reloads its data when its host asks. */
	public interface Refreshable {
		void refreshData(Object... args);
	}

	private Mode mode = Mode.PULL_FROM_START;
	private Mode currentMode = Mode.PULL_FROM_START;
	private State state = State.RESET;
	private AnimationStyle animationStyle = AnimationStyle.ROTATE;
	private boolean overScrollEnabled = true;

	protected T refreshableView;
	private FrameLayout refreshableViewWrapper;
	private LoadingLayout headerLayout;
	private LoadingLayout footerLayout;

	private int touchSlop;
	private boolean beingDragged;
	private float initialMotionX, initialMotionY, lastMotionX, lastMotionY;
	private ValueAnimator scrollAnimator;

	private OnRefreshListener2<T> onRefreshListener2;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public PullToRefreshBase(Context context, Mode mode) {
		super(context);
		this.mode = mode;
		init(context, null);
	}

	public PullToRefreshBase(Context context, Mode mode, AnimationStyle animStyle) {
		super(context);
		this.mode = mode;
		this.animationStyle = animStyle;
		init(context, null);
	}

	/** The scrollable view this container holds. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the view is scrolled to its start, so that a pull there shows the header. */
	protected abstract boolean isReadyForPullStart();

	/** Whether the view is scrolled to its end, so that a pull there shows the footer. */
	protected abstract boolean isReadyForPullEnd();

	public abstract Orientation getPullToRefreshScrollDirection();

	private void init(Context context, AttributeSet attrs) {
		boolean vertical = getPullToRefreshScrollDirection() == Orientation.VERTICAL;
		setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		refreshableView = createRefreshableView(context, attrs);
		refreshableViewWrapper = new FrameLayout(context);
		refreshableViewWrapper.addView(refreshableView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		super.addView(refreshableViewWrapper, -1, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		headerLayout = new TextLoadingLayout(context, Mode.PULL_FROM_START, getPullToRefreshScrollDirection());
		footerLayout = new TextLoadingLayout(context, Mode.PULL_FROM_END, getPullToRefreshScrollDirection());
		updateUIForMode();
	}

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final Mode getMode() {
		return mode;
	}

	public final void setMode(Mode mode) {
		if (mode != this.mode) {
			this.mode = mode;
			updateUIForMode();
			onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
		}
	}

	public final State getState() {
		return state;
	}

	public final boolean isRefreshing() {
		return state == State.REFRESHING;
	}

	public final boolean isPullToRefreshOverScrollEnabled() {
		return overScrollEnabled && OverScrollHelper.isOverScrollEnabled(refreshableView);
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener2 = listener;
	}

	/** Ends a refresh: the labels go back to "pull" and the container scrolls back. */
	public final void onRefreshComplete() {
		if (isRefreshing()) {
			setState(State.RESET);
		}
	}

	/**
	 * Moves to state. For REFRESHING, params[0] true (a user's release) also tells the listener.
	 */
	public final void setState(State state, final boolean... params) {
		this.state = state;
		switch (state) {
			case RESET:
				beingDragged = false;
				headerLayout.showPullLabel();
				footerLayout.showPullLabel();
				smoothScrollTo(0);
				break;
			case PULL_TO_REFRESH:
				currentLayout().showPullLabel();
				break;
			case RELEASE_TO_REFRESH:
				currentLayout().showReleaseLabel();
				break;
			case REFRESHING:
				currentLayout().showRefreshingLabel();
				int size = currentLayout().getContentSize();
				smoothScrollTo(currentMode == Mode.PULL_FROM_END ? size : -size);
				if (params.length > 0 && params[0]) {
					callRefreshListener();
				}
				break;
			case OVERSCROLLING:
			default:
				break;
		}
	}

	/** Scrolls the container by value pixels: negative shows the header, positive the footer. */
	public final void setHeaderScroll(int value) {
		int max = getMaximumPullScroll();
		value = Math.max(-max, Math.min(max, value));
		if (getPullToRefreshScrollDirection() == Orientation.VERTICAL) {
			scrollTo(0, value);
		} else {
			scrollTo(value, 0);
		}
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		if (!mode.permitsPullToRefresh()) {
			return false;
		}
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			beingDragged = false;
			return false;
		}
		if (action != MotionEvent.ACTION_DOWN && beingDragged) {
			return true;
		}
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				if (isReadyForPull()) {
					lastMotionX = initialMotionX = event.getX();
					lastMotionY = initialMotionY = event.getY();
					beingDragged = false;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (isRefreshing()) {
					// The list stays still while it refreshes.
					return true;
				}
				if (isReadyForPull()) {
					float x = event.getX(), y = event.getY();
					boolean vertical = getPullToRefreshScrollDirection() == Orientation.VERTICAL;
					float diff = vertical ? y - lastMotionY : x - lastMotionX;
					float oppositeDiff = vertical ? x - lastMotionX : y - lastMotionY;
					if (Math.abs(diff) > touchSlop && Math.abs(diff) > Math.abs(oppositeDiff)) {
						if (mode.showHeaderLoadingLayout() && diff >= 1f && isReadyForPullStart()) {
							lastMotionX = x;
							lastMotionY = y;
							beingDragged = true;
							currentMode = Mode.PULL_FROM_START;
						} else if (mode.showFooterLoadingLayout() && diff <= -1f && isReadyForPullEnd()) {
							lastMotionX = x;
							lastMotionY = y;
							beingDragged = true;
							currentMode = Mode.PULL_FROM_END;
						}
					}
				}
				break;
			default:
				break;
		}
		return beingDragged;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (!mode.permitsPullToRefresh()) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (isReadyForPull()) {
					lastMotionX = initialMotionX = event.getX();
					lastMotionY = initialMotionY = event.getY();
					return true;
				}
				return false;
			case MotionEvent.ACTION_MOVE:
				if (beingDragged) {
					lastMotionX = event.getX();
					lastMotionY = event.getY();
					pullEvent();
					return true;
				}
				return false;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (beingDragged) {
					beingDragged = false;
					if (state == State.RELEASE_TO_REFRESH && onRefreshListener2 != null) {
						setState(State.REFRESHING, true);
					} else if (isRefreshing()) {
						setState(State.REFRESHING);
					} else {
						setState(State.RESET);
					}
					return true;
				}
				return false;
			default:
				return false;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The loading layouts are as large as the longest pull, and the padding hides them; the
		// wrapped view fills the visible area.
		final int max = getMaximumPullScroll();
		final boolean vertical = getPullToRefreshScrollDirection() == Orientation.VERTICAL;
		post(new Runnable() {
			@Override
			public void run() {
				// only a loading layout the mode added has layout params to size (a mode without
				// the footer, for example, leaves it detached)
				for (LoadingLayout layout : new LoadingLayout[] {headerLayout, footerLayout}) {
					if (layout.getParent() != PullToRefreshBase.this) {
						continue;
					}
					if (vertical) {
						layout.setHeight(max);
					} else {
						layout.setWidth(max);
					}
				}
				int start = headerLayout.getParent() == PullToRefreshBase.this ? -max : 0;
				int end = footerLayout.getParent() == PullToRefreshBase.this ? -max : 0;
				if (vertical) {
					setPadding(getPaddingLeft(), start, getPaddingRight(), end);
				} else {
					setPadding(start, getPaddingTop(), end, getPaddingBottom());
				}
				ViewGroup.LayoutParams lp = refreshableViewWrapper.getLayoutParams();
				if (vertical && lp.height != getHeight()) {
					lp.height = getHeight();
					refreshableViewWrapper.requestLayout();
				} else if (!vertical && lp.width != getWidth()) {
					lp.width = getWidth();
					refreshableViewWrapper.requestLayout();
				}
			}
		});
	}

	private void updateUIForMode() {
		boolean vertical = getPullToRefreshScrollDirection() == Orientation.VERTICAL;
		LinearLayout.LayoutParams lp = vertical
				? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
				: new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		if (headerLayout.getParent() == this) {
			removeView(headerLayout);
		}
		if (mode.showHeaderLoadingLayout()) {
			super.addView(headerLayout, 0, lp);
		}
		if (footerLayout.getParent() == this) {
			removeView(footerLayout);
		}
		if (mode.showFooterLoadingLayout()) {
			super.addView(footerLayout, -1, lp);
		}
		currentMode = mode != Mode.BOTH ? mode : Mode.PULL_FROM_START;
		requestLayout();
	}

	private void pullEvent() {
		int newScrollValue;
		int itemDimension;
		boolean vertical = getPullToRefreshScrollDirection() == Orientation.VERTICAL;
		float initial = vertical ? initialMotionY : initialMotionX;
		float last = vertical ? lastMotionY : lastMotionX;
		if (currentMode == Mode.PULL_FROM_END) {
			newScrollValue = Math.round(Math.max(initial - last, 0) / FRICTION);
			itemDimension = footerLayout.getContentSize();
		} else {
			newScrollValue = Math.round(Math.min(initial - last, 0) / FRICTION);
			itemDimension = headerLayout.getContentSize();
		}
		setHeaderScroll(newScrollValue);
		if (newScrollValue != 0 && !isRefreshing()) {
			if (state != State.PULL_TO_REFRESH && itemDimension >= Math.abs(newScrollValue)) {
				setState(State.PULL_TO_REFRESH);
			} else if (state == State.PULL_TO_REFRESH && itemDimension < Math.abs(newScrollValue)) {
				setState(State.RELEASE_TO_REFRESH);
			}
		}
	}

	private void callRefreshListener() {
		if (onRefreshListener2 == null) {
			return;
		}
		if (currentMode == Mode.PULL_FROM_END) {
			onRefreshListener2.onPullUpToRefresh(this);
		} else {
			onRefreshListener2.onPullDownToRefresh(this);
		}
	}

	private boolean isReadyForPull() {
		switch (mode) {
			case PULL_FROM_START:
				return isReadyForPullStart();
			case PULL_FROM_END:
				return isReadyForPullEnd();
			case BOTH:
				return isReadyForPullStart() || isReadyForPullEnd();
			default:
				return false;
		}
	}

	private LoadingLayout currentLayout() {
		return currentMode == Mode.PULL_FROM_END ? footerLayout : headerLayout;
	}

	private int getMaximumPullScroll() {
		return Math.round((getPullToRefreshScrollDirection() == Orientation.VERTICAL ? getHeight() : getWidth())
				/ FRICTION);
	}

	private void smoothScrollTo(int value) {
		if (scrollAnimator != null) {
			scrollAnimator.cancel();
		}
		boolean vertical = getPullToRefreshScrollDirection() == Orientation.VERTICAL;
		int from = vertical ? getScrollY() : getScrollX();
		if (from == value) {
			return;
		}
		scrollAnimator = ValueAnimator.ofInt(from, value);
		scrollAnimator.setDuration(SCROLL_DURATION_MS);
		scrollAnimator.setInterpolator(LoadingLayout.DEFAULT_INTERPOLATOR);
		scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setHeaderScroll((Integer) animation.getAnimatedValue());
			}
		});
		scrollAnimator.start();
	}

	/** The header and footer: LoadingLayout's labels, with no indicator animation. */
	private static class TextLoadingLayout extends LoadingLayout {

		TextLoadingLayout(Context context, Mode mode, Orientation scrollDirection) {
			super(context, mode, scrollDirection);
		}

		@Override
		protected void onPull() {
		}

		@Override
		protected void onRefreshing() {
		}

		@Override
		protected void onRelease() {
		}

		@Override
		protected void onInitialize() {
		}
	}
}
