/*
 * Shows search results from userList, with one row per User: avatar, name, verified icon and a
 * follow button. The follow button shows "已关注" and is selected when status is 1; otherwise it
 * shows "+关注" and is not selected. Clicking the button inverts that user's status, rebinds the
 * list and posts a NotifyCareEntity on EventBus. Clicks on a row's name or avatar are passed with
 * the view, whose tag is the User, to a SearchItemClickListener.
 */
package com.dalvotix.client.find.FriendsRelationship.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.find.FriendsRelationship.entity.NotifyCareEntity;
import com.dalvotix.client.live.util.VipIconHelper;
import com.dalvotix.client.model.User;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

public class SearchFriendsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<User> userList;
    private SearchItemClickListener fansClickListener;
    /**
     * 关注 操作
     */
    private View.OnClickListener careClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NotifyCareEntity entity=new NotifyCareEntity();
            entity.eventTag = 2;
            // The id tag is always set in setFollowState from user.getId(), so this unboxes it
            // without a null check.
            entity.userId = (int) v.getTag(R.id.rank_devote_care_);
            entity.care = (boolean) v.getTag(R.id.care_tv);
            // The position tag equals the userList index because every adapter position is a user
            // row.
            int position = (int) v.getTag(R.id.add_photo_tag);
            if (SearchFriendsAdapter.this.userList != null && SearchFriendsAdapter.this.userList.get
                    (position) != null) {
                // True means the user was followed when bound, so the click marks the user
                // unfollowed (status 0). Otherwise it marks the user followed (status 1).
                if (entity.care) {
                    SearchFriendsAdapter.this.userList.get(position).setStatus(0);
                } else {
                    SearchFriendsAdapter.this.userList.get(position).setStatus(1);

                }
                SearchFriendsAdapter.this.notifyDataSetChanged();
            }
            // Posted whether or not the local list was changed.
            EventBus.getDefault().post(entity);
        }
    };

    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (SearchFriendsAdapter.this.fansClickListener != null) {
                SearchFriendsAdapter.this.fansClickListener.onFansListItemOnClick(v);
            }
        }
    };


    public SearchFriendsAdapter(Context context, ArrayList<User>userList) {
        this.context = context;
        this.userList = userList;

    }

    public void setOnFansItemClickListener(SearchItemClickListener itemClickListener) {
        this.fansClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent and attachToRoot false applies the row's layout params and
        // leaves attaching the view to RecyclerView.
        return new SearchViewHolder(LayoutInflater.from(context).inflate(R.layout
                .item_friends_search, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // Falls back to the base class, so every row has the same view type.
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SearchViewHolder) {
            SearchViewHolder searchViewHolder = (SearchViewHolder) holder;
            searchViewHolder.bind(position);
        }
    }


    @Override
    public int getItemCount() {
        return userList.size();
    }

    @Override
    public long getItemId(int position) {
        // Every row reports an item id of 0.
        return 0;
    }

    private class SearchViewHolder extends RecyclerView.ViewHolder {
        private FrescoDraweeView avatarView;
        private TextView nameView;
        private TextView careView;
        private ImageView vIcon;
        private User user;


        public SearchViewHolder(View itemView) {
            super(itemView);
            avatarView = (FrescoDraweeView) itemView.findViewById(R.id.user_icon);
            nameView = (TextView) itemView.findViewById(R.id.user_name);
            careView = (TextView) itemView.findViewById(R.id.care_tv);
            vIcon = (ImageView) itemView.findViewById(R.id.user_v);
        }

        public void bind(int position) {
            // When the list has users, the row's views are shown. Otherwise the avatar, name and
            // follow button are hidden.
            if (SearchFriendsAdapter.this.userList.size() > 0) {
                user = SearchFriendsAdapter.this.userList.get(position);
                // A null user keeps the views from the previous binding but still makes them
                // visible.
                if (user != null) {
                    avatarView.setTag(user);
                    nameView.setTag(user);
                    nameView.setText(user.getName());
                    avatarView.setCustomImgUrl(ToolUtils.getPhoto(user.getPhoto(),
                            200, 200));
                   // Status 1 means followed, and any other value means not followed.
                   if (user.getStatus()==1){
                       setFollowState(true, position);
                   }else{
                       setFollowState(false, position);
                   }
                   VipIconHelper.setVipIcon(user.getBigv(), vIcon);
                }
                avatarView.setVisibility(View.VISIBLE);
                nameView.setVisibility(View.VISIBLE);
                careView.setVisibility(View.VISIBLE);
            } else {
                avatarView.setVisibility(View.GONE);
                nameView.setVisibility(View.GONE);
                careView.setVisibility(View.GONE);
            }
            // Only the name and avatar forward clicks; the row itself gets no listener here.
            nameView.setOnClickListener(itemClickListener);
            avatarView.setOnClickListener(itemClickListener);
        }


        /**
         * 关注状态
         */
        private void setFollowState(boolean isFollowed, int position) {
            // These tags carry the list index, the current follow state and the user id to the
            // shared careClickListener.
            careView.setTag(R.id.add_photo_tag, position);
            careView.setTag(R.id.care_tv, isFollowed);
            careView.setTag(R.id.rank_devote_care_, user.getId());
            careView.setOnClickListener(careClickListener);
            // The button's text and selected state both follow the follow state, so a rebind after
            // a click flips both together.
            if (isFollowed) {
                careView.setText("已关注");
                careView.setSelected(true);
            } else {
                careView.setText("+关注");
                careView.setSelected(false);
            }
        }
    }

    public interface SearchItemClickListener {
        void onFansListItemOnClick(View v);
    }
}
