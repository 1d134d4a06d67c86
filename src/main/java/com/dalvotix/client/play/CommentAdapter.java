/*
 * Backs an ExpandableListView over a caller-owned list of comments, with each comment's replies as
 * its children. Groups and children are drawn the same way, by bind, as a single TextView.
 * notifyDataSetChanged is redirected so that a call from another thread becomes message 31 on the
 * page's handler. That handler is then expected to call back on its own thread.
 */
package com.dalvotix.client.play;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.model.ShareInfo;
import com.dalvotix.client.model.User;

import java.util.ArrayList;

/**
 * Comments of a dynamic's detail page, each comment a group whose children are its replies:
 * "name: text" rows. It keeps the page's share info for the page's share panel; handler is the
 * page's UI handler, redrawn through message 31.
 */
public class CommentAdapter extends BaseExpandableListAdapter {

    private final Activity activity;
    /**
     * The list is shared with the caller, not copied. Any change to it must be followed by
     * notifyDataSetChanged.
     */
    private final ArrayList<Comments> comments;
    private final ShareInfo shareInfo;
    private final Handler handler;

    public CommentAdapter(Activity activity, ArrayList<Comments> comments, ShareInfo shareInfo, Handler handler) {
        this.activity = activity;
        this.comments = comments;
        this.shareInfo = shareInfo;
        this.handler = handler;
    }

    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    /** Comments shown, replies not counted. */
    public int getCommentCount() {
        return comments.size();
    }

    @Override
    public int getGroupCount() {
        return comments.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each comment's reply list must be non-null, or counting children throws.
        return comments.get(groupPosition).getReplys().size();
    }

    @Override
    public Comments getGroup(int groupPosition) {
        return comments.get(groupPosition);
    }

    @Override
    public Replys getChild(int groupPosition, int childPosition) {
        return comments.get(groupPosition).getReplys().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and shift when the list changes, which is why hasStableIds
        // returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Comments comment = getGroup(groupPosition);
        return bind(convertView, comment.getUser(), comment.getContent());
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Replys reply = getChild(groupPosition, childPosition);
        return bind(convertView, reply.getUser(), reply.getContent());
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public void notifyDataSetChanged() {
        // Off the handler's looper, the refresh is handed to the handler as message 31 instead of
        // touching the views. With no handler, or on its thread, the list redraws directly.
        if (handler != null && android.os.Looper.myLooper() != handler.getLooper()) {
            handler.sendEmptyMessage(31);
            return;
        }
        super.notifyDataSetChanged();
    }

    private View bind(View convertView, User user, String content) {
        // A recycled view is reused only if it is a TextView. Groups and children share this one
        // view type.
        TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
        // A user named "u1" with content "hi" gives "u1: hi". A null user shows only the content,
        // and null content shows an empty text.
        text.setText((user != null ? user.getName() + ": " : "") + (content != null ? content : ""));
        return text;
    }
}
