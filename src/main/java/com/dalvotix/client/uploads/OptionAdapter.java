/*
 * Reads the fragment's optionNames and currentStyles on every call and keeps no state of its own.
 * Each bind sets the check mark from currentStyles and attaches a click listener that changes
 * currentStyles and then redraws the whole list.
 */
package com.dalvotix.client.uploads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

/**
 * Lists the option names of a Fragment_FillMusic and marks the ones held in its currentStyles.
 * A tap on a style (type 2) adds or removes it; for the other types it replaces the choice.
 */
public class OptionAdapter extends BaseAdapter {
    private final Fragment_FillMusic fragment;
    private final Context context;

    public OptionAdapter(Fragment_FillMusic fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public int getCount() {
        // With no optionNames the list is empty instead of failing.
        return fragment.optionNames == null ? 0 : fragment.optionNames.length;
    }

    @Override
    public Object getItem(int position) {
        return fragment.optionNames[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is cast back to CheckedTextView, which holds because every row comes from
        // the same framework layout.
        CheckedTextView row = (CheckedTextView) convertView;
        if (row == null) {
            row = (CheckedTextView) LayoutInflater.from(context).inflate(
                    android.R.layout.simple_list_item_multiple_choice, parent, false);
        }
        final String name = fragment.optionNames[position];
        row.setText(name);
        // The check is recomputed on each bind, so a recycled row never keeps the mark of its
        // earlier option.
        row.setChecked(fragment.currentStyles.contains(name));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a chosen option removes it, whatever the type.
                if (fragment.currentStyles.contains(name)) {
                    fragment.currentStyles.remove(name);
                } else {
                    // For any type but 2 the earlier choices are cleared before addStyles.
                    if (fragment.type != 2) {
                        fragment.currentStyles.clear();
                    }
                    fragment.addStyles(name);
                }
                // All rows are redrawn because a clear can uncheck rows other than the one tapped.
                notifyDataSetChanged();
            }
        });
        return row;
    }
}
