/*
 * Adapts a list of MessageItems to an expandable list, showing every group and every child as a
 * single padded TextView built in code. Groups come straight from the list, and each group's
 * children are its replies. Ids are plain positions, so they shift whenever the list changes.
 */
package com.dalvotix.client.myhome;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.dalvotix.client.model.MessageItem;
import com.dalvotix.client.model.ReplyMessage;
import com.dalvotix.client.model.User;

import java.util.ArrayList;

/**
 * The old message list ("与我相关"): each MessageItem is a group showing who wrote it, its text
 * and time; its replies are the children, one line each ("name 回复 name: text"). The list is the
 * fragment's own, so changes to it show after notifyDataSetChanged.
 */
public class MsgListAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final ArrayList<MessageItem> messages;
    private final Handler handler;
    private final MessageListOptions options;

    public MsgListAdapter(Context context, ArrayList<MessageItem> messages, Handler handler, MessageListOptions options) {
        this.context = context;
        this.messages = messages;
        this.handler = handler;
        this.options = options;
    }

    @Override
    public int getGroupCount() {
        // A null list gives zero groups, so no group of it is ever requested.
        return messages == null ? 0 : messages.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ArrayList<ReplyMessage> replies = messages.get(groupPosition).getReplies();
        // Null replies count as zero children, so getChild is not reached for that group.
        return replies == null ? 0 : replies.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return messages.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Reached only for positions below getChildrenCount, so replies is non-null here.
        return messages.get(groupPosition).getReplies().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which shift when items are added or removed, so they are not stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView view = textView(convertView);
        MessageItem item = messages.get(groupPosition);
        // For example, sender "abc" at "10:00" with content "hi" gives "abc  10:00\nhi", and with
        // no time it gives "abc\nhi". A missing sender leaves the first line starting with the
        // time.
        StringBuilder text = new StringBuilder(nameOf(item.getFromUser()));
        if (!TextUtils.isEmpty(item.getTimeText())) {
            text.append("  ").append(item.getTimeText());
        }
        text.append('\n').append(item.getContent() == null ? "" : item.getContent());
        view.setText(text);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView view = textView(convertView);
        ReplyMessage reply = (ReplyMessage) getChild(groupPosition, childPosition);
        // For example, "abc 回复 xyz: hi"; with no recipient the text is "abc: hi", and null content
        // leaves nothing after the colon.
        StringBuilder text = new StringBuilder(nameOf(reply.getFromUser()));
        if (reply.getToUser() != null) {
            text.append(" 回复 ").append(nameOf(reply.getToUser()));
        }
        text.append(": ").append(reply.getContent() == null ? "" : reply.getContent());
        view.setText(text);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private TextView textView(View convertView) {
        // Any recycled TextView is reused, whether it was a group or a child row, because both are
        // built the same way.
        if (convertView instanceof TextView) {
            return (TextView) convertView;
        }
        TextView view = new TextView(context);
        // 12dp in pixels on the left and right, with half of that above and below.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding / 2, padding, padding / 2);
        return view;
    }

    private static String nameOf(User user) {
        // Shows blank instead of the text "null" when the user or the name is missing.
        return user == null || user.getName() == null ? "" : user.getName();
    }
}
