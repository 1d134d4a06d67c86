/*
 * Builds each row in code as a horizontal LinearLayout of icon, name and size, with no layout XML.
 * The views are kept in a RowHolder set as the row's tag, so a recycled row is rebound without
 * building its children again. Count and items are read from fragment.displayItems on every call,
 * so the fragment must call notifyDataSetChanged after it changes that list.
 */
package com.dalvotix.client.uploads;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.framework.upload.provider.UploadFileItem;
import com.dalvotix.client.util.ToolUtils;

import java.util.Locale;

/**
 * Rows of Fragment_SelectFile: its displayItems, each an icon, the name and, for a folder, its
 * entry count or, for a file, its size. The up row (size -1) shows only its icon and "返回上一级".
 */
class FileAdapter extends BaseAdapter {

    private final Fragment_SelectFile fragment;

    FileAdapter(Fragment_SelectFile fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        // This is read live, so a change to displayItems made without notifyDataSetChanged leaves
        // the ListView with a wrong count.
        return fragment.displayItems.size();
    }

    @Override
    public Object getItem(int position) {
        return fragment.displayItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowHolder holder;
        // No recycled view means a new row. Otherwise the holder made with that row is reused.
        if (convertView == null) {
            Context context = parent.getContext();
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // 10 dp of padding on all sides; at density 3 that is 30 px.
            int pad = ToolUtils.dip2px(context, 10.0F);
            row.setPadding(pad, pad, pad, pad);
            holder = new RowHolder();
            holder.icon = new ImageView(context);
            holder.name = new TextView(context);
            holder.name.setPadding(pad, 0, pad, 0);
            holder.size = new TextView(context);
            row.addView(holder.icon, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Width 0 with weight 1 gives the name all the width the icon and size leave, so the
            // size sits at the right edge.
            row.addView(holder.name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            row.addView(holder.size, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        UploadFileItem item = (UploadFileItem) getItem(position);
        holder.icon.setImageResource(item.getIconRes());
        // The size -1 marker is tested before isFile, so the up row shows this label whatever kind
        // the item is.
        if (item.getSize() == -1) {
            holder.name.setText("返回上一级");
            // Every branch sets both texts, because a recycled row would otherwise keep the size
            // shown for its earlier item.
            holder.size.setText("");
        } else if (item.isFile()) {
            holder.name.setText(item.getName());
            // Bytes to megabytes with one decimal; for example, 1572864 bytes gives "1.5M".
            // Locale.US keeps the decimal point a dot.
            holder.size.setText(String.format(Locale.US, "%.1fM", item.getSize() / 1024f / 1024f));
        } else {
            holder.name.setText(item.getName());
            // For a folder the size holds its entry count; for example, 12 gives "12项".
            holder.size.setText(item.getSize() + "项");
        }
        return convertView;
    }

    private static class RowHolder {
        ImageView icon;
        TextView name;
        TextView size;
    }
}
