/*
 * Builds each row in code rather than from a layout: an avatar, a name that fills the remaining
 * width, and a follow-state text. Every tap on an avatar or a state text goes through this adapter
 * to the screen's Handler. Which backing list is read depends only on type, so the list that
 * matches the given type must be non-null; the other list is not read.
 */
package com.dalvotix.client.myhome;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.loadimage.ImageLoader;
import com.dalvotix.client.model.Tag;
import com.dalvotix.client.model.UserInfo;
import com.dalvotix.client.util.AppUtil;

import java.util.ArrayList;

/**
 * The rows of the fans / followed users / tags screen: type "36" lists the tags, any other type
 * the users. A tap on a row's avatar or its follow-state button is handed to the screen as
 * message 18 with the tapped view, whose tag holds the row's user or tag. The follow-state button
 * shows only on one's own followed users and tags, where it unfollows or deletes.
 */
class FansAdapter extends BaseAdapter implements View.OnClickListener {
    private final Context context;
    private final Handler handler;
    private final ArrayList<UserInfo> users;
    /**
     * Chooses the backing list ("36" reads tags) and, together with isHome, decides whether the
     * state text shows.
     */
    private final String type;
    /**
     * Gates the state text together with type; when false the state text is hidden on every row.
     */
    private final boolean isHome;
    private final ArrayList<Tag> tags;

    FansAdapter(Context context, Handler handler, ArrayList<UserInfo> users, String type,
                boolean isHome, ArrayList<Tag> tags) {
        this.context = context;
        this.handler = handler;
        this.users = users;
        this.type = type;
        this.isHome = isHome;
        this.tags = tags;
    }

    private boolean isTagList() {
        return "36".equals(type);
    }

    @Override
    public int getCount() {
        return isTagList() ? tags.size() : users.size();
    }

    @Override
    public Object getItem(int position) {
        return isTagList() ? tags.get(position) : users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row only when it is a LinearLayout, which is what newRow builds. The
        // name is found as child 1 rather than by id, so newRow must keep adding the avatar, then
        // the name, then the state.
        LinearLayout row = convertView instanceof LinearLayout ? (LinearLayout) convertView : newRow();
        ImageView avatar = (ImageView) row.findViewById(R.id.iv_headpic_followfans_item);
        TextView name = (TextView) row.getChildAt(1);
        TextView state = (TextView) row.findViewById(R.id.iv_fans_item_follow_state);
        Object item = getItem(position);
        // Both tappable views carry the row's item as their tag, and the tag is reset on every
        // bind, so a recycled row's message 18 refers to the current user or tag.
        avatar.setTag(item);
        state.setTag(item);
        if (item instanceof Tag) {
            name.setText(((Tag) item).getTagName());
            // Tags have no picture, so the image is cleared; otherwise a recycled user row's
            // avatar would stay on a tag row.
            avatar.setImageDrawable(null);
            state.setText("删除");
        } else {
            UserInfo user = (UserInfo) item;
            name.setText(user.getName());
            ImageLoader.getInstance().displayImage(AppUtil.getImageUrl(user.getPhoto(), context), avatar, 0, true);
            state.setText("取消关注");
        }
        // For example, isHome with type "listfriends" shows 取消关注, while "listfanss" hides the
        // state text even on one's own page.
        state.setVisibility(isHome && (isTagList() || "listfriends".equals(type)) ? View.VISIBLE : View.GONE);
        return row;
    }

    private LinearLayout newRow() {
        // 12dp in pixels, for example 24 at density 2.0. The avatar is a square four times that
        // size, and the vertical row padding is half of it.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding, padding / 2, padding, padding / 2);
        ImageView avatar = new ImageView(context);
        avatar.setId(R.id.iv_headpic_followfans_item);
        avatar.setOnClickListener(this);
        row.addView(avatar, new LinearLayout.LayoutParams(padding * 4, padding * 4));
        TextView name = new TextView(context);
        name.setPadding(padding, 0, padding, 0);
        // Zero width with weight 1 gives the name all the space left between the avatar and the
        // state text.
        row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView state = new TextView(context);
        state.setId(R.id.iv_fans_item_follow_state);
        state.setOnClickListener(this);
        row.addView(state);
        return row;
    }

    @Override
    public void onClick(View v) {
        // Sends the tapped view itself as obj, so the screen can tell the avatar from the state
        // text by its id and find the item from its tag.
        handler.obtainMessage(18, v).sendToTarget();
    }
}
