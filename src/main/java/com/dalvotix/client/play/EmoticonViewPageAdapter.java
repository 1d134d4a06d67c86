/*
 * Builds the emoticon pages for SendMsg's ViewPager. The constructor inflates every page up front:
 * each is a grid of up to 27 emoticons, taken in order from SendMsg's parallel name and code
 * arrays, followed by a delete entry. A tap on any grid goes to the EmoticonCallback with the grid
 * position and the tapped item. instantiateItem and destroyItem only add and remove these prebuilt
 * views, so pages are never inflated again.
 */
package com.dalvotix.client.play;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dalvotix.client.R;
import com.dalvotix.client.live.core.view.EmoticonAdapter;
import com.dalvotix.client.live.core.view.EmoticonCallback;
import com.dalvotix.client.live.entity.Emoticon;

import java.util.ArrayList;

public class EmoticonViewPageAdapter extends PagerAdapter {

    final SendMsg sendMsg;
    private Context context;
    EmoticonCallback callback;
    private ArrayList views;

    public EmoticonViewPageAdapter(SendMsg sendMsg, Context context, EmoticonCallback callback) {
        this.sendMsg = sendMsg;
        this.callback = callback;
        this.context = context;
        // getCount can run here before any page exists because it depends only on the static name
        // array; one page is built for each count.
        views = new ArrayList(getCount());
        for (int i = 0; i < getCount(); i++) {
            View gridView = LayoutInflater.from(context).inflate(R.layout.emoticon_pager, null);
            GridView gv = (GridView) gridView.findViewById(R.id.gv_smiles);
            ArrayList<Emoticon> emoticons = new ArrayList<Emoticon>();
            for (int j = 0; j < 27; j++) {
                // Page i takes global indexes i*27 through i*27+26, and the break ends the last
                // page early when the arrays run out.
                int position = i * 27 + j;
                if (position >= SendMsg.emoticonNames.length) {
                    break;
                }
                emoticons.add(new Emoticon(SendMsg.emoticonNames[position],
                        SendMsg.emoticonCodes[position]));

            }
            // The delete entry has an empty code. On a full page it sits at grid position 27,
            // which the SendMsg callback treats as delete.
            emoticons.add(new Emoticon("fanxing_m_delete", ""));

            gv.setAdapter(new EmoticonAdapter(context, emoticons));
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (EmoticonViewPageAdapter.this.callback != null)
                        EmoticonViewPageAdapter.this.callback.callback(position, (Emoticon) parent.getAdapter().getItem(position));
                }

            });
            views.add(gridView);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) views.get(position));
    }

    @Override
    public int getCount() {
        int count = SendMsg.emoticonNames.length;
        // Ceiling of count/27. For 60 names, 60 % 27 = 6, so the result is 60 / 27 = 2, plus 1,
        // giving 3 pages; 54 names gives exactly 2.
        int r = count % 27 == 0 ? count / 27 : (count /= 27) + 1;
        return r;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = (View) views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }
}
