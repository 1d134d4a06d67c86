/*
 * Serves a ListView: each AudienceInfo becomes a platform two-line row, with the name above and
 * the contribution below. setData swaps the whole list, and the caller then notifies.
 */
package com.dalvotix.client.live;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvotix.client.live.entity.AudienceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a room's audience or fans rank: the user's name, and below it what the user gave.
 */
public class AudienceAdapter extends BaseAdapter {
    private final Context context;
    private List<AudienceInfo> data;

    public AudienceAdapter(Context context) {
        // Starts with an empty list, so the count is 0 until rows are added or set.
        this(context, new ArrayList<AudienceInfo>());
    }

    /** The adapter shows this list itself, so changes to it show after notifyDataSetChanged. */
    public AudienceAdapter(Context context, List<AudienceInfo> data) {
        this.context = context;
        this.data = data;
    }

    public void setData(List<AudienceInfo> data) {
        // Does not notify; the caller must call notifyDataSetChanged for the new list to show.
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list reads as no rows, so setData(null) empties the view.
        return data == null ? 0 : data.size();
    }

    @Override
    public AudienceInfo getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's position, so it is not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when there is no recycled row. attachToRoot is false because the
            // ListView adds the row itself.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        // A contribution of 0 or less shows as empty text, so 25 shows "25" and 0 shows "".
        // Setting both texts every time keeps a recycled row from showing old values.
        AudienceInfo info = getItem(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(info.nickName);
        ((TextView) convertView.findViewById(android.R.id.text2))
                .setText(info.contribution > 0 ? String.valueOf(info.contribution) : "");
        return convertView;
    }
}
