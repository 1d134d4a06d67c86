/*
 * Fans each label setter out to every registered loading layout, so callers can change header and
 * footer text with one call. Layouts are kept in a HashSet, so adding the same layout twice keeps
 * one entry, and the order of iteration is not defined.
 */
package com.zaltatro.common.widget.listview.extra;

import java.util.HashSet;

public class LoadingLayoutProxy implements ILoadingLayout {
	
	private final HashSet<LoadingLayout> layouts;
	
	/**
	 * Package-private, so only classes in this package can create a proxy.
	 */
	LoadingLayoutProxy(){
		this.layouts = new HashSet<LoadingLayout>();
	}

	/**
	 * Null layouts are ignored.
	 */
	public void addLayout(LoadingLayout layout){
		if (layout != null)
			this.layouts.add(layout);
	}
	
	// ===========================================================
	// Implements of {@link ILoadingLayout ILoadingLayout}
	// ===========================================================

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		for (LoadingLayout layout : layouts)
			layout.setLastUpdatedLabel(label);
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		for (LoadingLayout layout : layouts)
			layout.setRefreshingLabel(refreshingLabel);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		for (LoadingLayout layout : layouts)
			layout.setPullLabel(pullLabel);
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		for (LoadingLayout layout : layouts)
			layout.setReleaseLabel(releaseLabel);
	}
}
