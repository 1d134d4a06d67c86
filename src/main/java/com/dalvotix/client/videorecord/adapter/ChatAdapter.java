/*
 * List adapter that holds chat entries in its own list and renders each as a single-line,
 * ellipsized 13sp TextView. None of the mutators call notifyDataSetChanged, so the owner must call
 * it after changing the list for the view to refresh.
 */
package com.dalvotix.client.videorecord.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvotix.client.videorecord.entity.ChatEntity;
import com.jalratia.wsing.base.contract.PathInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the comments that scroll over a shoot-together video: one line of text each, in the
 * colour of the current display mode.
 */
public class ChatAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Set only when a row view is created, so every row keeps the colour this adapter was built
     * with.
     */
    private final int textColor;
    private final PathInfo pathInfo;
    /**
     * The only backing store: getCount, getItem and getView all read this list directly.
     */
    private final List<ChatEntity> data = new ArrayList<>();

    public ChatAdapter(Context context, int textColor, PathInfo pathInfo) {
        this.context = context;
        this.textColor = textColor;
        this.pathInfo = pathInfo;
    }

    public void addItem(ChatEntity entity) {
        data.add(entity);
    }

    /**
     * Positions past the end append.
     */
    public void insertItem(int position, ChatEntity entity) {
        // The index is clamped on both sides: with 3 items, position 7 becomes 3 and appends, and
        // position -2 becomes 0 and prepends.
        data.add(Math.max(0, Math.min(position, data.size())), entity);
    }

    public void removeItem(ChatEntity entity) {
        // Removes only the first element equal to the entity and does nothing if there is none.
        data.remove(entity);
    }

    public void clearData() {
        data.clear();
    }

    public int getDataSize() {
        return data.size();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public ChatEntity getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes whenever entries are inserted or removed
        // before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a TextView; anything else gets a fresh one.
        TextView textView = convertView instanceof TextView ? (TextView) convertView : null;
        if (textView == null) {
            textView = new TextView(context);
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            textView.setTextColor(textColor);
        }
        // Text is set on every call because a recycled view still shows the text of its previous
        // row.
        textView.setText(getItem(position).content);
        return textView;
    }
}
