/*
 * Builds every page of the emoticon panel up front. Each page is a grid of up to 27 emoticons from
 * the shared name and code arrays, followed by a delete cell. Grid clicks reach the
 * EmoticonCallback: the delete cell calls onClickDelete and every other cell calls onClickEmoticon
 * with its pair. The pager then attaches and detaches these prebuilt views by position.
 */
package com.dalvotix.client.musicbox.input;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dalvotix.client.R;
import com.dalvotix.client.live.core.view.EmoticonGridAdapter;
import com.dalvotix.client.live.core.view.EmoticonPanel;
import com.dalvotix.client.live.model.StringPair;
import com.dalvotix.client.live.rank.DankuTextUtil;

import java.util.ArrayList;

/**
 * 表情ViewPager适配器
 */
public class EmoticonPagerAdapter extends PagerAdapter {

	/**
	 * Names and codes are read in parallel by index, so the code array must be at least as long as
	 * the name array.
	 */
	public static final String[] emoticonNames = DankuTextUtil.EMOTICON_NAMES;
	public static final String[] emoticonCodes = DankuTextUtil.EMOTICON_CODES;
	
	private Context context;
	private EmoticonPanel.EmoticonCallback listener;
    private ArrayList<View> pages;

    /**
     * Page i holds indices i*27 through i*27+26, cut off at the end of the array. For example,
     * with 60 names page 2 holds 54 to 59 and then the delete cell.
     */
    public EmoticonPagerAdapter(Context context, EmoticonPanel.EmoticonCallback listener) {
        this.listener = listener;
        this.context = context;
        this.pages = new ArrayList<View>(getCount());
        for (int i = 0; i < getCount(); i++) {
            View view = LayoutInflater.from(this.context)
                    .inflate(R.layout.emoticon_gridview, null);
            GridView gridView = (GridView) view
                    .findViewById(R.id.liveroom_emoticon_gridview);
            ArrayList<StringPair> emoticons = new ArrayList<StringPair>();
            for (int k = 0; k < 27; k++) {
                int pos = i * 27 + k;
                if (pos >= emoticonNames.length) {
                    break;
                }
                StringPair pair = new StringPair(emoticonNames[pos],
                        emoticonCodes[pos]);
                emoticons.add(pair);
            }
            // Every page, including a short last one, ends with the delete cell, which the click
            // handler recognises by its name.
            emoticons.add(new StringPair("fanxing_m_delete", ""));
            EmoticonGridAdapter emoticonListAdapter = new EmoticonGridAdapter(this.context,
                    emoticons);
            gridView.setAdapter(emoticonListAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                    GridView gridView = (GridView)adapterView;
                    StringPair pair = (StringPair) gridView.getAdapter().getItem(pos);
                    if ("fanxing_m_delete".equals(pair.first)) {
                        if (EmoticonPagerAdapter.this.listener != null) {
                            EmoticonPagerAdapter.this.listener.onClickDelete();
                        }
                    } else {
                        if (EmoticonPagerAdapter.this.listener != null) {
                            EmoticonPagerAdapter.this.listener.onClickEmoticon(pair);
                        }
                    }
                }
            });
            this.pages.add(view);
        }
    }

    @Override
    public int getCount() {
    	// Ceiling division by 27: 54 names give 2 pages, and 60 give 2 + 1 = 3.
    	int count = emoticonNames.length / 27;
        if (emoticonNames.length % 27 == 0) {
			return count;
		} else {
			return count + 1;
		}
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (object);
    }

    /**
     * Views are reused from pages instead of being inflated again, and destroyItem only removes
     * them from the container. The same view object therefore comes back when a page is shown
     * again, and isViewFromObject relies on that identity.
     */
    @Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = pages.get(position);
		container.addView(view);
		return view;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = pages.get(position);
		container.removeView(view);
	}
	
}
