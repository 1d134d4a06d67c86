/*
 * Shows user search results in an AdapterView using rows from item_search_user. getView recycles
 * rows through a UserViewHolder kept in each view's tag and rebinds it to the user at that
 * position. It gives the first row special margins and resets all other rows to zero. Binding
 * loads the avatar and honor badge, highlights the adapter-wide keyword in the name and writes the
 * rq line through the shared setRqText builder. updateUsers replaces the list and notifies the
 * view; setKeyword does not notify.
 */
package com.dalvotix.client.search.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.model.User;
import com.dalvotix.client.util.SearchKeywordUtil;
import com.dalvotix.client.util.StatusBarHelper;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

public class UserAdapter extends BaseAdapter {

    private ArrayList<User> users;
    private Context context;

    private LayoutInflater inflater;

    private ArrayList<UserViewHolder> holders;
    /**
     * One builder is shared by all rows and cleared at the start of each setRqText call.
     */
    private SpannableStringBuilder builder = new SpannableStringBuilder();
    private String keyword;
    private String sourceTag;

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Unlike SongTagAdapter.getTag, an out-of-range position here throws IndexOutOfBoundsException
     * from ArrayList.get.
     */
    public User getUser(int position) {
        return users.get(position);
    }

    public UserAdapter(Context context, ArrayList<User> users, String sourceTag) {
        this.context = context;
        this.sourceTag = sourceTag;
        setUsers(users);
        inflater = LayoutInflater.from(context);
        holders = new ArrayList<>();
    }

    /**
     * Private, so outside callers go through updateUsers, which also calls notifyDataSetChanged; a
     * null list becomes an empty one.
     */
    private void setUsers(ArrayList<User> users) {
        if (users == null) {
            this.users = new ArrayList<>();
        } else {
            this.users = users;
        }
    }

    public void updateUsers(ArrayList<User> songList) {
        setUsers(songList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return getUser(position);
    }

    @Override
    public long getItemId(int i) {
        // The row id is the user's id, so each row id follows its user rather than its position.
        return getUser(i).getId();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        UserViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_search_user, parent, false);
            // The constructor only stores the user and position without drawing, because the views
            // are not looked up yet. The update call below fills them once they are assigned.
            holder = new UserViewHolder(users.get(position), position);
            holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.root_layout);
            holder.iconView = (FrescoDraweeView) convertView.findViewById(R.id.iv_search_user_icon);
            holder.vipView = (ImageView) convertView.findViewById(R.id.user_v);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_search_user_name);
            holder.rqView = (TextView) convertView.findViewById(R.id.tv_search_user_rq);
            convertView.setTag(holder);
            holders.add(holder);
        } else {
            holder = (UserViewHolder) convertView.getTag();
        }
        holder.update(users.get(position), position);
        // Only row 0 gets margins from setFirstMarginsInAdapter with 20 and 18. Every other row is
        // reset to zero so that a recycled view that was once row 0 does not keep those margins.
        if (position == 0) {
            ToolUtils.setFirstMarginsInAdapter(holder.rootLayout, position, 20, 18);
        } else {
            StatusBarHelper.setMargins(holder.rootLayout, 0, 0, 0, 0);
        }
        return convertView;
    }

    /**
     * Puts a single space before the text and sizes only the text at 11 dip; the padding is
     * cleared before the text is set.
     */
    public void setRqText(TextView textView, String text) {
        builder.clear();
        textView.setPadding(0, 0, 0, 0);

        SpannableString spannablePrefix = new SpannableString(" ");
        builder.append(spannablePrefix);

        SpannableString spannableText = new SpannableString(text);
        spannableText.setSpan(new AbsoluteSizeSpan(11, true), 0, spannableText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(spannableText);

        textView.setText(builder);
    }

    public class UserViewHolder {
        private User user;
        private int position;

        private RelativeLayout rootLayout;
        private FrescoDraweeView iconView;
        private ImageView vipView;
        private TextView nameView;
        private TextView rqView;

        public UserViewHolder(User user, int position) {
            this.user = user;
            this.position = position;
        }

        public void update(User user, int position) {
            this.user = user;
            this.position = position;
            refreshViews();
        }

        /**
         * Reads keyword from the enclosing adapter at bind time, so a new keyword shows on a row
         * the next time getView rebinds it.
         */
        private void refreshViews() {
            iconView.setImageURI(user.getPhoto());
            HonorPicLoader.loadHonorPic(user.getBigv(), vipView);
            nameView.setText(SearchKeywordUtil.matcherSearchTitle(SkinManager.getInstance().getInteger(R.color.b_color_c8),
                    user.getName(),
                    keyword));
            setRqText(rqView, String.format("", ToolUtils.getFormatNumber(user.getRq())));
        }
    }
}
