/*
 * Lists DirectoryItem titles as plain text rows. getItem returns the entry at a position, its id
 * is the position itself, and getView wraps that entry in a new SettingItemView. Each row is a
 * horizontal LinearLayout holding one single-line TextView, full width and 50dp tall, whose
 * background color comes from SkinManager. The entry's detail string is never shown.
 */
package com.dalvotix.client.setting;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.util.ToolUtils;

import java.util.List;

public class SettingItemAdapter extends BaseAdapter {
    private Context context;
    private List<DirectoryItem> entries;

    public SettingItemAdapter(Context context, List<DirectoryItem> entries) {
        this.context = context;
        this.entries = entries;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every bind builds a fresh row and reads the skin color from
        // SkinManager again.
        DirectoryItem item = entries.get(position);
        SettingItemView view = new SettingItemView(context, item);
        return view;
    }
    class SettingItemView extends LinearLayout {
        public SettingItemView(Context context, DirectoryItem entry) {
            super(context);
            setOrientation(LinearLayout.HORIZONTAL);
            // Height is converted from 50dp to pixels for the device; the 1px margins on every
            // side leave a thin gap around the colored text area.
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, ToolUtils.dip2px(getContext(), 50));
            params.setMargins(1, 1, 1, 1);
            params.gravity = Gravity.CENTER;
            TextView infoView = new TextView(context);
            infoView.setBackgroundColor(SkinManager.getInstance().getInteger(R.color.b_color_c4));
            infoView.setText(entry.getTitle());
            // Only horizontal padding of 4dp is set; vertical centering comes from the gravity set
            // below.
            infoView.setPadding(ToolUtils.dip2px(getContext(),4), 0, ToolUtils.dip2px(getContext(),4), 0);
            infoView.setTextColor(getResources().getColor(R.color.black));
            infoView.setSingleLine();
            infoView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            addView(infoView, params);
        }
    }
}
