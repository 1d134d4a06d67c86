/*
 * ListView adapter for a popup list of RankPopupItem names, drawing the row whose type equals
 * selectedValue in b_color_c8 and every other row in white. Rows are recycled through a ViewHolder
 * kept in each view's tag.
 */
package com.dalvotix.client.rank;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvotix.client.R;

import java.util.ArrayList;

public class RankPopupAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<RankPopupItem> items;
    private Context context;
    /**
     * Compared against each item's type, not its position, and fixed at construction.
     */
    private int selectedValue;

    public RankPopupAdapter(Context context, ArrayList<RankPopupItem> items, int selectedValue) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.selectedValue = selectedValue;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are just positions, so they are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A fresh view is inflated only when none is offered for recycling; otherwise its
        // ViewHolder comes back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_rank_popwindow, null);
            holder = new ViewHolder();
            holder.titleView = ((TextView) convertView.findViewById(R.id.text1));
            holder.dividerView = convertView.findViewById(R.id.v_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.titleView.setText(items.get(position).getName());
        // Both branches set a color, because a recycled row would otherwise keep the highlight of
        // the item it showed before.
        if (selectedValue == items.get(position).getType()) {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.b_color_c8));

        } else {
            holder.titleView.setTextColor(Color.WHITE);
        }
        return convertView;
    }

    private class ViewHolder {
        TextView titleView;
        View dividerView;
    }
}
