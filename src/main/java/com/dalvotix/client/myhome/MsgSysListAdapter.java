/*
 * Turns each message in the shared list into one plain text row built in code. getView reuses a
 * recycled TextView when one comes in, or else makes one with padding. It then writes the sender's
 * name, two spaces and the time on the first line, and the content below.
 */
package com.dalvotix.client.myhome;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvotix.client.model.MessageItem;

import java.util.ArrayList;

/**
 * The system-message list: one row a message, its sender and time over its text. The list is the
 * activity's own, so changes to it show after notifyDataSetChanged.
 */
class MsgSysListAdapter extends BaseAdapter {
    private final Context context;
    private final Handler handler;
    private final ArrayList<MessageItem> messages;

    MsgSysListAdapter(Context context, Handler handler, ArrayList<MessageItem> messages) {
        this.context = context;
        this.handler = handler;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows instead of failing.
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view;
        // Only a TextView is reused; any other recycled view is dropped and a fresh row is made.
        if (convertView instanceof TextView) {
            view = (TextView) convertView;
        } else {
            view = new TextView(context);
            // This is 12dp in pixels: at density 2.0 it gives 24 px at the sides and 12 px above
            // and below.
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            view.setPadding(padding, padding / 2, padding, padding / 2);
        }
        MessageItem item = messages.get(position);
        // A missing sender or name gives an empty first line rather than the text "null".
        StringBuilder text = new StringBuilder(item.getFromUser() == null || item.getFromUser().getName() == null
                ? "" : item.getFromUser().getName());
        // A null or empty time adds nothing, so no trailing spaces follow the name.
        if (!TextUtils.isEmpty(item.getTimeText())) {
            text.append("  ").append(item.getTimeText());
        }
        text.append('\n').append(item.getContent() == null ? "" : item.getContent());
        view.setText(text);
        return view;
    }
}
