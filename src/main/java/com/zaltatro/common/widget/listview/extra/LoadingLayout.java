/*
 * Builds the header or footer view of a pull-to-refresh list. It inflates a shared layout, aligns
 * the content toward the list edge implied by the pull mode and scroll direction, and switches the
 * title between pull, release and refreshing labels. Each show method sets its text and then calls
 * the matching subclass hook (onPull, onRelease, onRefreshing), so subclasses supply the visuals.
 * A last-updated time is stored in the shared preference singleton under the concrete class's
 * simple name, so different subclasses keep separate times.
 */
package com.zaltatro.common.widget.listview.extra;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.widget.listview.extra.PullToRefreshBase.Mode;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase.Orientation;
import com.zaltatro.framework.component.utils.DateUtil;
import com.dalvotix.client.R;
import com.dalvotix.client.app.MusicBoxPreference;

import java.util.Date;

public abstract class LoadingLayout extends FrameLayout implements ILoadingLayout {
	private FrameLayout innerLayout;
	private RelativeLayout contentLayout;
	/** 标识当前状态的文字 */
	protected final TextView titleText;
	private final TextView subTitleText;
	
	/**
	 * Package-visible so other classes in this package can reuse one linear interpolator instance
	 * instead of creating their own.
	 */
	static final Interpolator DEFAULT_INTERPOLATOR = new LinearInterpolator();
	protected final Mode mode;
	protected final Orientation scrollDirection;
	private boolean initialized;
	
	/**
	 * A single Date object that getUpdate overwrites in place with the stored time, rather than
	 * replacing it.
	 */
	private Date lastUpdated; 

	/**
	 * Texts used by the three show methods. The constructor sets them from string resources
	 * according to the mode, and the setters can replace them before the next show call.
	 */
	private CharSequence pullLabel;
	private CharSequence refreshingLabel;
	private CharSequence releaseLabel;

	public LoadingLayout(Context context, final Mode mode, final Orientation scrollDirection) {
		super(context);
		this.mode = mode;
		this.scrollDirection = scrollDirection;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.common_pull_to_refresh_header_vertical, this);
		innerLayout = (FrameLayout) findViewById(R.id.fl_inner);
		contentLayout = (RelativeLayout) innerLayout.findViewById(R.id.rl_inner);
		titleText = (TextView) innerLayout.findViewById(R.id.pull_to_refresh_text);
		subTitleText = (TextView) innerLayout.findViewById(R.id.pull_to_refresh_sub_text);

		LayoutParams translayoutParams = (LayoutParams)contentLayout.getLayoutParams();
		LayoutParams innerlayoutParams = (LayoutParams)innerLayout.getLayoutParams();

		titleText.getPaint().setFakeBoldText(true);

		// Content is pinned to the edge nearest the list. For PULL_FROM_END (a footer) that is top
		// or left; otherwise (a header) it is bottom or right, so the label stays beside the list
		// as the view grows. Only the pull label differs between the two cases.
		switch (mode) {
			case PULL_FROM_END:
				translayoutParams.gravity = scrollDirection == Orientation.VERTICAL ? Gravity.TOP : Gravity.LEFT;
				innerlayoutParams.gravity = scrollDirection == Orientation.VERTICAL ? Gravity.TOP : Gravity.LEFT;
				contentLayout.setLayoutParams(translayoutParams);
				
				pullLabel = context.getString(R.string.pull_to_refresh_push);
				refreshingLabel = context.getString(R.string.refresh_state_loading);
				releaseLabel = context.getString(R.string.refresh_state_ready);
				break;

			default:
				translayoutParams.gravity = scrollDirection == Orientation.VERTICAL ? Gravity.BOTTOM : Gravity.RIGHT;
				innerlayoutParams.gravity = scrollDirection == Orientation.VERTICAL ? Gravity.BOTTOM : Gravity.RIGHT;
				contentLayout.setLayoutParams(translayoutParams);
				
				pullLabel = context.getString(R.string.refresh_state_normal);
				refreshingLabel = context.getString(R.string.refresh_state_loading);
				releaseLabel = context.getString(R.string.refresh_state_ready);
				break;
		}

		// init refreshes the timestamp again and calls onInitialize. Because it runs inside this
		// constructor, a subclass override of onInitialize executes before that subclass's own
		// field initializers and constructor body.
		refreshLastUpdated();
		init();
	}

	/**
	 * Changes the existing LayoutParams in place, so the view must already have params (for
	 * example, by being added to a parent). requestLayout makes the new size take effect.
	 */
	public final void setHeight(int height) {
		 getLayoutParams().height = height;
		 requestLayout();
	}

	public final void setWidth(int width) {
		getLayoutParams().width = width;
		requestLayout();
	}

	public final void onScroll(float scrollValue) {
	}

	/**
	 * @return 该LoadingLayout与其父布局在滚动方向上的长度，即header或footer的大小。
	 */
	public final int getContentSize() {
		// Horizontal lists report the inner frame's width. Vertical lists report 0 while the inner
		// frame has no height (for example, before layout), and otherwise the content block's
		// height rather than the inner frame's.
		switch (scrollDirection) {
			case HORIZONTAL:
				return innerLayout.getWidth();
			case VERTICAL:
			default:
				if (this.innerLayout.getHeight() == 0)
				    return 0;
				else
				    return contentLayout.getHeight();
        }
    }

	public final void showPullLabel() {
		if (null != titleText) {
			titleText.setText(pullLabel);
		}
		// The text is set first and the subclass hook runs after, so the hook already sees the new
		// label.
		onPull();
	}

	public final void showRefreshingLabel() {
		if (null != titleText) {
			titleText.setText(refreshingLabel);
		}
		onRefreshing();
	}

	public final void showReleaseLabel() {
		if (null != titleText) {
			titleText.setText(releaseLabel);
		}
		onRelease();
	}
	
	/**
	 * Saves the current time under this class's simple name, then reads it back through getUpdate
	 * so that lastUpdated holds the stored value.
	 */
	protected void refreshLastUpdated() {
		lastUpdated = new Date();
		MusicBoxPreference.getInstance().setLastVisitTime(getClass().getSimpleName(), lastUpdated.getTime());
		getUpdate();
	}
	
	protected Date getUpdate() {
		// Keyed by getClass().getSimpleName(), so each concrete subclass reads its own stored
		// time. The existing Date is reused when one is present.
		long last = MusicBoxPreference.getInstance().getLastVisitTime(getClass().getSimpleName());
		if (lastUpdated == null)
			lastUpdated = new Date(last);
		else
			lastUpdated.setTime(last);
		return lastUpdated;
	}
	
	private String getDateFormat() {
		// Fills the last-time string resource with the distance, as computed by DateUtil, between
		// lastUpdated and the current time.
		return String.format(getContext().getString(R.string.xlistview_header_last_time), DateUtil.twoDateDistance(getContext(), lastUpdated, new Date()));
	}

	public final void init() {
		// onInitialize runs only while initialized is false, but the timestamp is refreshed on
		// every call.
		if (!initialized) {
			 onInitialize();
		 }
		 refreshLastUpdated();
	}
	
	/**
	 * 设置更新提示信息
	 */
	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		setSubHeaderText(label);
	}

	/**
	 * 下拉状态提示(可省略，使用默认)
	 */
	@Override
	public void setPullLabel(CharSequence pullLabel) {
		this.pullLabel = pullLabel;
	}

	/**
	 * 放开刷新提示(可省略，使用默认)
	 */
	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		this.releaseLabel = releaseLabel;
	}

	/**
	 * 刷新中提示(可省略，使用默认)
	 */
	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		this.refreshingLabel = refreshingLabel;
	}
	
	public void setTextTypeface(Typeface tf){
		this.titleText.setTypeface(tf);
	}
	
	private void setSubHeaderText(CharSequence label) {
	}

	protected abstract void onPull();

	protected abstract void onRefreshing();

	protected abstract void onRelease();

	protected abstract void onInitialize();
}
