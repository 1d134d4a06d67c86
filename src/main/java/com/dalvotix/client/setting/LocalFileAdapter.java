/*
 * Adapts the caller's list of LocalBean objects into rows that each show a name and an icon
 * resource. Recycled rows reuse a view holder kept in the row's tag.
 */
package com.dalvotix.client.setting;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.model.LocalBean;

import java.util.ArrayList;

public class LocalFileAdapter extends BaseAdapter{
	/**
	 * Held by reference, not copied, so getCount and getView read whatever the list holds at call
	 * time.
	 */
	private ArrayList<LocalBean> items;
	private Activity activity;
	public LocalFileAdapter(ArrayList<LocalBean> items,Activity activity){
		this.items = items;
		this.activity = activity;
	}
	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Returns null here and id 0 below for every position, so click handlers must index the list
	 * themselves rather than use getItem.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        LocalItemViewHolder holder;
        // Inflates the row and looks up its two child views only for a fresh row; a recycled row
        // gets its holder back from the tag, which avoids findViewById on every bind.
        if (convertView == null) {
        	holder = new LocalItemViewHolder();
        	convertView = LayoutInflater.from(activity).inflate(R.layout.local_fragment_item, null);
        	holder.nameView = (TextView) convertView.findViewById(R.id.name);
        	holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
            convertView.setTag(holder);
        } else {
            holder = (LocalItemViewHolder) convertView.getTag();
        }
        LocalBean bean = items.get(position);
        holder.nameView.setText(bean.getName());
        holder.iconView.setImageResource(bean.getResId());
        return convertView;
	}
	class LocalItemViewHolder{
		private TextView nameView;
		private ImageView iconView;
	}
}
