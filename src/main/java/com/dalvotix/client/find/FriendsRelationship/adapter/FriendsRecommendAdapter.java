/*
 * Shows a list of FriendsInfo entries as rows with nickname, real name, avatar, badge icon and a
 * follow button, and turns taps into navigation or follow events. Each view holder keeps the entry
 * it last bound in its friend field, and its own click listener reads that field to open
 * VisitorActivity for that user. The follow button instead carries its row's position, prior
 * follow flag and numeric id as keyed tags. One adapter-wide listener reads those tags to flip the
 * entry's status, rebind all rows and post a PhoneCareEntity on the default EventBus.
 */
package com.dalvotix.client.find.FriendsRelationship.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.find.FriendsRelationship.entity.FriendsInfo;
import com.dalvotix.client.find.FriendsRelationship.entity.PhoneCareEntity;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.myhome.visitor.VisitorActivity;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FollowTextView;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

public class FriendsRecommendAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<FriendsInfo> friends;
    private int type;


    public FriendsRecommendAdapter(Context context, ArrayList<FriendsInfo> friends, int type) {
        this.friends = friends;
        this.context = context;
        this.type = type;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating against the parent without attaching lets the layout's own layout params apply
        // while RecyclerView does the attaching.
        return new FriendsRecommendViewHolder(LayoutInflater.from(context).inflate(R.layout.item_recommend_friends, parent, false));


    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FriendsRecommendViewHolder)
            ((FriendsRecommendViewHolder) holder).bind(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses one layout, so the default single view type is kept.
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is bound.
        if (friends != null)
            return friends.size();
        else
            return 0;
    }

    public class FriendsRecommendViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView, realNameView;
        private FrescoDraweeView avatarView;
        private FollowTextView followButton;
        private ImageView bigVIcon;
        private FriendsInfo friend;

        public FriendsRecommendViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.user_name);
            followButton = (FollowTextView) itemView.findViewById(R.id.care_tv);
            realNameView = (TextView) itemView.findViewById(R.id.new_friends_name);
            avatarView = (FrescoDraweeView) itemView.findViewById(R.id.user_icon);
            bigVIcon = (ImageView) itemView.findViewById(R.id.user_v);

            // These listeners are set once per holder. visitorClickListener is a field
            // initializer, which Java runs before this constructor body, so it is already non-null
            // here. Because it reads friend at tap time, a recycled holder opens whichever user it
            // currently shows.
            nameView.setOnClickListener(visitorClickListener);
            avatarView.setOnClickListener(visitorClickListener);
            itemView.setOnClickListener(visitorClickListener);
        }

        public void bind(final int position) {

            // Out-of-range positions leave the holder untouched. A null entry sets friend to null
            // but keeps the previous row's views and tags, so a tap then opens the visitor page
            // with id 0.
            if (position >= 0 && position < friends.size()) {
                friend = friends.get(position);
                if (friend != null) {
                    avatarView.setTag(friend);
                    nameView.setTag(friend);
                    itemView.setTag(friend);
                    nameView.setText(friend.getNickname() + "");
                    realNameView.setText(friend.getRealname());
                    avatarView.setCustomImgUrl(ToolUtils.getPhoto(friend.getImg(), 200, 200));
                    HonorPicLoader.loadHonorPic(friend.getBigv(), bigVIcon);

                    // Status 1 means followed; any other value, such as 0, renders the unfollowed
                    // state.
                    if (friend.getStatus() == 1) {       // 已关注
                        bindFollow(true, position);
                    } else {
                        bindFollow(false, position);
                    }

                }

            }


        }

        private void bindFollow(boolean care, int position) {
            // careClickListener uses this position to index friends directly, so it is refreshed
            // on every bind.
            followButton.setTag(R.id.add_photo_tag, position);
            followButton.setTag(R.id.care_tv, care);
            String userId = friend.getUid();
            // The id tag is cleared before parsing, so a recycled button never keeps the previous
            // row's id. Example: after a row with uid "42", binding a row with uid "" or "abc"
            // leaves the tag null instead of 42.
            followButton.setTag(R.id.rank_devote_care_, null);
            if (!TextUtils.isEmpty(userId)) {
                try {
                    followButton.setTag(R.id.rank_devote_care_, Integer.parseInt(userId));
                } catch (NumberFormatException e) {
                    // A uid that is not an int leaves the row without an id tag.
                }
            }
            followButton.setOnClickListener(careClickListener);
            if (care) {     // 如果已经关注
                followButton.applyFollowState(true, "已关注");
            } else {
                followButton.applyFollowState(false, "关注");
            }
        }


        private View.OnClickListener visitorClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // The id is parsed from the currently bound friend at tap time; no friend or
                    // an empty uid gives 0.
                    int id = friend != null && !TextUtils.isEmpty(friend.getUid()) ? Integer.parseInt(friend.getUid()) : 0;

                    context.startActivity(new Intent(context, VisitorActivity.class).putExtra("com.dalvotix.client.userId", id));
                } catch (Exception e) {
                    context.startActivity(new Intent(context, VisitorActivity.class).putExtra("com.dalvotix.client.userId", 0));
                }
            }
        };

    }

    /**
     * Shared by every row's follow button, so it knows its row only from the tags bindFollow set.
     */
    private View.OnClickListener careClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            PhoneCareEntity careEntity = new PhoneCareEntity();
            careEntity.eventTag = 2;
            // Without an id tag, userId on the entity is left unassigned.
            if (v.getTag(R.id.rank_devote_care_) != null) {
                careEntity.userId = (Integer) v.getTag(R.id.rank_devote_care_);
            }
            careEntity.care = (boolean) v.getTag(R.id.care_tv);
            int position = (int) v.getTag(R.id.add_photo_tag);
            if (friends != null && friends.get(position) != null) {
                // The status flips from the flag held before the tap: followed (care true) becomes
                // 0 and unfollowed becomes 1. notifyDataSetChanged then rebinds every row so the
                // button shows the new state. Example: tapping row 3 with status 1 sets it to 0,
                // row 3 redraws as unfollowed, and the posted entity carries care true.
                if (careEntity.care) {
                    friends.get(position).setStatus(0);
                } else {
                    friends.get(position).setStatus(1);
                }
                notifyDataSetChanged();
            }
            // The event is posted whether or not an entry was found, always with eventTag 2.
            EventBus.getDefault().post(careEntity);
        }
    };
}
