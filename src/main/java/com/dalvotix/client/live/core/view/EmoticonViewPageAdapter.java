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
 * The Class EmoticonViewPageAdapter.
 */
public class EmoticonViewPageAdapter extends PagerAdapter {
	
	/** The emoticon names. */
	public static final String[] emoticonNames = EmoticonData.NAMES;
	
	/** The emoticon texts. */
	public static final String[] emoticonTexts = EmoticonData.TEXTS;
	
	/** The pageviews. */
	private ArrayList pageViews;
	
	/** The context. */
	private Context context;
	EmoticonCallback listener;

	/**
	 * Instantiates a new emoticon view page adapter.
	 *
	 * @param context the context
	 * @param listener the listener
	 * @param columnCount the column count
	 */
	public EmoticonViewPageAdapter(Context context, EmoticonCallback listener,
			int columnCount) {
		this.listener = listener;
		this.context = context;
		// Four rows per page. This must be set before getCount() is first called below, since
		// getCount divides by it; a columnCount of 0 makes that division throw
		// ArithmeticException.
		itemsPerPage = columnCount * 4;
		// the last cell of every page is the delete button
		int limit = itemsPerPage - 1;

		pageViews = new ArrayList(getCount());
		for (int i = 0; i < getCount(); i++) {
			// inflate a page View
			View view = LayoutInflater.from(context).inflate(
					R.layout.live_core_widget_emoticon_grid, null);
			// get gridview from page View
			GridView gv = (GridView) view.findViewById(R.id.gv_emoticon);
			// Keeps the grid's columns equal to the columnCount that itemsPerPage was derived
			// from.
			gv.setNumColumns(columnCount);
			ArrayList<Emoticon> emoticons = new ArrayList<Emoticon>();
			// Pages step by limit, not itemsPerPage. With columnCount 7: itemsPerPage is 28 and
			// limit is 27, so page 1 starts at index 27.
			for (int j = 0; j < limit; j++) {
				int index = i * limit + j;
				if (index >= emoticonNames.length) {
					break;
				}
				emoticons.add(new Emoticon(emoticonNames[index], emoticonTexts[index]));
			}
			// The delete cell always takes the last slot, even on a short last page.
			emoticons.add(new Emoticon("fanxing_m_delete", "删除"));
			gv.setAdapter(new EmoticonAdapter(context, emoticons));
			gv.setOnItemClickListener(new EmoticonItemClickListener(this));
			pageViews.add(view);
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view stays in pageViews for reuse; only its attachment to the container is undone.
		container.removeView((View) pageViews.get(position));
	}

	/** The items per page. */
	private int itemsPerPage;
	
	@Override
	public int getCount() {
		// Rounds up by itemsPerPage - 1 (the delete cell takes one slot), e.g. 60 names at 27 per page give 3 pages.
		int count = emoticonNames.length / (itemsPerPage - 1);
		if (emoticonNames.length % (itemsPerPage - 1) != 0) {
			count++;
		}
		return count;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The same prebuilt instance is re-added each time; the identity check in isViewFromObject
		// depends on it.
		View view = (View) pageViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return (arg0 == arg1);
	}
}
