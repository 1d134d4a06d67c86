package com.zaltatro.common.widget.listview.extra;

/**
 * The texts a pull-to-refresh header or footer shows: while pulling, once pulled far enough to
 * refresh on release, while refreshing, and the last-updated line.
 */
public interface ILoadingLayout {

	void setLastUpdatedLabel(CharSequence label);

	void setPullLabel(CharSequence pullLabel);

	void setRefreshingLabel(CharSequence refreshingLabel);

	void setReleaseLabel(CharSequence releaseLabel);
}
