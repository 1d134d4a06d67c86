/*
 * Supplies a list widget with one row per NameEntry from the list given at construction, which is
 * held by reference, not copied. Each row is a horizontal LinearLayout holding one white,
 * single-line TextView with the entry's name; the subtitle is not shown.
 */
package com.dalvotix.client.setting;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.util.ToolUtils;

import java.util.List;

public class DirectoryAdapter extends BaseAdapter {

	private List<NameEntry> items;

	private Context context;

	public DirectoryAdapter(Context context, List<NameEntry> items) {
		this.context = context;
		this.items = items;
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
		// The id is the position itself, so ids change if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new ItemView is built on every call and convertView is not reused.
		NameEntry item = items.get(position);
		View itemView = new ItemView(context, item);
		return itemView;
	}

	class ItemView extends LinearLayout {

		public ItemView(Context context, NameEntry item) {
			super(context);
			setOrientation(HORIZONTAL);
			// Height is 50 dp converted to pixels by ToolUtils.dip2px, with a 1-pixel margin on
			// each side of the text.
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, ToolUtils.dip2px(getContext(), 50));
			lp.setMargins(1, 1, 1, 1);
			lp.gravity = Gravity.CENTER;

			TextView nameText = new TextView(context);
			nameText.setBackgroundColor(Color.WHITE);
			nameText.setText(item.getName());
			nameText.setPadding(ToolUtils.dip2px(getContext(), 4), 0,
					ToolUtils.dip2px(getContext(), 4), 0);
			nameText.setTextColor(getResources().getColor(R.color.black));
			nameText.setSingleLine();
			nameText.setGravity(Gravity.CENTER | Gravity.LEFT);
			addView(nameText, lp);
		}
	}
}
