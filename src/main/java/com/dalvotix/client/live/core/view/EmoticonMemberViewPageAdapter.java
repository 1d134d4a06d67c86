/*
 * Builds every emoticon page once and hands these prebuilt views to a ViewPager. The constructor
 * splits the shared emoticon array into pages of 27 entries and adds a delete entry to the end of
 * each page. Each page's GridView gets its own EmoticonAdapter and an EmoticonMemberClickListener.
 * instantiateItem and destroyItem only attach and detach the prebuilt views, so paging never
 * inflates a page again.
 */
package com.dalvotix.client.live.core.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.dalvotix.client.R;
import com.dalvotix.client.live.core.view.EmoticonPanel.EmoticonCallback;
import com.dalvotix.client.live.entity.Emoticon;
import com.dalvotix.client.live.data.EmoticonData;

import java.util.ArrayList;

/**
 * The Class EmoticonMemberViewPageAdapter.
 */
public class EmoticonMemberViewPageAdapter extends PagerAdapter {
	
	/** The emoticon names. */
	public static final String[] emoticonNames = EmoticonData.TEXTS;
	
	/** The emoticon texts. */
	public static final String[] emoticonTexts = EmoticonData.TEXTS;
	
	/** The pageviews. */
	private ArrayList pageViews;
	
	/** The listener. */
	EmoticonCallback listener;
	
	
	/** The context. */
	private Context context;

	/**
	 * Instantiates a new emoticon member view page adapter.
	 * 
	 * @param context
	 *            the context
	 * @param listener
	 *            the listener
	 */
	public EmoticonMemberViewPageAdapter(Context context,
			EmoticonCallback listener) {
		this.context = context;
		this.listener = listener;
		// getCount depends only on the static array, so it can be called here before any page
		// exists.
		pageViews = new ArrayList(getCount());
		for (int i = 0; i < getCount(); i++) {
			// inflate a page View
			View view = LayoutInflater.from(context).inflate(
					R.layout.live_core_widget_emoticon_grid, null);
			// get gridview from page View
			GridView gv = (GridView) view.findViewById(R.id.gv_emoticon);
			
			ArrayList<Emoticon> emoticons = new ArrayList<Emoticon>();
			for (int j = 0; j < 27; j++) {
				// Pages advance by 27. With 60 names, page 2 takes indices 54 to 59 and then
				// breaks at index 60.
				int index = i * 27 + j;
				if (index >= emoticonNames.length) {
					break;
				}
				emoticons.add(new Emoticon(emoticonNames[index], emoticonTexts[index]));
			}
			// The delete entry is added after the emoticons, so a page holds up to 28 cells. The
			// last page also gets one, even when it is short.
			emoticons.add(new Emoticon("fanxing_m_delete", "删除"));
			gv.setAdapter(new EmoticonAdapter(context, emoticons));
			// The listener receives this adapter rather than the callback.
			gv.setOnItemClickListener(new EmoticonMemberClickListener(this));
			pageViews.add(view);
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the cached view for this position. That is the same object instantiateItem
		// returned, and it stays in pageViews for reuse.
		container.removeView((View) pageViews.get(position));
	}

	@Override
	public int getCount() {
		// Rounds up: 60 names give 60 / 27 = 2 with remainder 6, so 3 pages.
		int count = emoticonNames.length / 27;
		if (emoticonNames.length % 27 != 0) {
			count++;
		}
		return count;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = (View) pageViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Pages are matched by identity because instantiateItem returns the page view itself as
		// its key.
		return (arg0 == arg1);
	}
}
