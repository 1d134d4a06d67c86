/*
 * Single-method callback that receives two int scroll values, named l and t.
 */
package com.dalvotix.client.widget.StickyNavLayout;

public interface OnScrollChangedListener {
	void onScrollChanged(int l,int t);
}
