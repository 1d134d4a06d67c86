/*
 * Binds a list of DynamicData to rows built in code: a vertical LinearLayout of five TextViews,
 * reused through convertView. Which rows are open is kept as a set of positions, and a delete tap
 * passes its row position to the AdapterCallback. The adapter keeps the list object it is given,
 * so changes the owner makes to that list show after a notify, and setList swaps in another one.
 */
package com.dalvotix.client.find;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvotix.client.dynamic.DynamicData;
import com.dalvotix.client.myhome.DynamicUtil;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Rows of the older dynamics feed: poster, text (three lines until tapped open), the song or song
 * list it carries, like and comment counts, and a delete link on the signed-in user's own posts,
 * which goes to the feed through its AdapterCallback.
 */
public class DynamicAdapter extends BaseAdapter {

    private ArrayList<DynamicData> list;
    private final Activity activity;
    private final String cacheKey;
    private final AdapterCallback callback;
    private final Handler uiHandler;
    /**
     * Holds positions, not post ids, so after rows are replaced the same numbers point at other
     * posts; setList and resetState clear it.
     */
    private final HashSet<Integer> expanded = new HashSet<Integer>();
    private String dynamicType;
    /**
     * Zero or less means no signed-in user, and then no row shows the delete link.
     */
    private int userId;

    public DynamicAdapter(ArrayList<DynamicData> list, Activity activity, String cacheKey, AdapterCallback callback,
                          Handler uiHandler) {
        this.list = list;
        this.activity = activity;
        this.cacheKey = cacheKey;
        this.callback = callback;
        this.uiHandler = uiHandler;
        this.userId = DynamicUtil.getUserId();
    }

    public void setDynamicType(String dynamicType) {
        this.dynamicType = dynamicType;
    }

    /** Shows another list (the feed's other tab); the rows open closed again. */
    public void setList(ArrayList<DynamicData> list) {
        this.list = list;
        resetState();
        notifyDataSetChanged();
    }

    /** Forgets which rows were opened, as after a refresh replaced the rows. */
    public void resetState() {
        expanded.clear();
    }

    /** Re-reads the signed-in user, whose posts get the delete link, and redraws the rows. */
    public void refreshUserState() {
        userId = DynamicUtil.getUserId();
        // Posts message 263 to uiHandler instead of calling notifyDataSetChanged here.
        uiHandler.sendEmptyMessage(263);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public DynamicData getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The post id is the row id.
        return list.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows always come from the code below, so a reused view is a LinearLayout whose children
        // are, in order, name, text, item, counts and delete link.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.VERTICAL);
            for (int i = 0; i < 5; i++) {
                row.addView(new TextView(activity));
            }
        }
        DynamicData data = list.get(position);
        TextView nameText = (TextView) row.getChildAt(0);
        final TextView contentText = (TextView) row.getChildAt(1);
        TextView itemText = (TextView) row.getChildAt(2);
        TextView countText = (TextView) row.getChildAt(3);
        TextView deleteText = (TextView) row.getChildAt(4);

        nameText.setText(data.getUser() != null ? data.getUser().getName() : "");
        contentText.setText(data.getContent());
        // A closed row shows at most three lines of text.
        contentText.setMaxLines(expanded.contains(position) ? Integer.MAX_VALUE : 3);
        contentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle: remove returns false when the position was not open, and then it is
                // added. The listener is set on every bind, so a reused row answers for its
                // current position.
                if (!expanded.remove(position)) {
                    expanded.add(position);
                }
                notifyDataSetChanged();
            }
        });
        // The song list's name wins, then the song name, then the list name: with no song list and
        // no song name, the list name shows; a null or empty result hides the line.
        String item = data.getSongName();
        if (data.getSongList() != null) {
            item = data.getSongList().getName();
        } else if (item == null) {
            item = data.getListName();
        }
        itemText.setText(item);
        itemText.setVisibility(item == null || item.length() == 0 ? View.GONE : View.VISIBLE);
        // Likes, then comments: 12 likes and 3 comments read "12 / 3".
        countText.setText(data.getLikeCount() + " / " + data.getCommentCount());

        // A post counts as the user's own only when it has a poster, a user is signed in (id above
        // zero) and the ids match.
        boolean own = data.getUser() != null && userId > 0 && data.getUser().getId() == userId;
        deleteText.setVisibility(own ? View.VISIBLE : View.GONE);
        deleteText.setText("删除");
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the row's current position; the feed's confirm step checks it against its
                // list before deleting.
                callback.onDelete(position);
            }
        });
        return row;
    }
}
