/*
 * Binds FriendsInfo entries to rows showing nickname, real name, avatar, badge icon and a follow
 * button. Tapping the name, avatar or row opens VisitorActivity for the user the holder currently
 * shows, parsed from its friend field at tap time. Tapping the follow button runs one adapter-wide
 * listener. It flips the tapped entry's status and calls notifyDataSetChanged, so every row
 * rebinds with the new button state. It then posts a PhoneCareEntity on the default EventBus for
 * subscribers to act on.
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

public class RecommendFriendsAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<FriendsInfo> friends;
    private int type;


    public RecommendFriendsAdapter(Context context, ArrayList<FriendsInfo> friends,int type ) {
        this.friends = friends;
        this.context = context;
        this.type =type;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // The row is inflated against the parent without attaching, so the layout's own layout
            // params apply.
            return new RecommendFriendsViewHolder(LayoutInflater.from(context).inflate(R.layout.item_recommend_friends, parent, false));


    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RecommendFriendsViewHolder) ((RecommendFriendsViewHolder) holder).bind(position);
    }

    @Override
    public int getItemViewType(int position) {
        // One layout for every row, so the default view type is kept.
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is bound.
        if (friends != null)
            return friends.size();
        else
            return 0;
    }

    public class RecommendFriendsViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView, realNameView;
        private FrescoDraweeView avatarView;
        private FollowTextView followButton;
        private ImageView bigVIcon;
        private FriendsInfo friend;

        public RecommendFriendsViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.user_name);
            followButton = (FollowTextView) itemView.findViewById(R.id.care_tv);
            realNameView = (TextView) itemView.findViewById(R.id.new_friends_name);
            avatarView = (FrescoDraweeView) itemView.findViewById(R.id.user_icon);
            bigVIcon = (ImageView) itemView.findViewById(R.id.user_v);
        }

        public void bind(final int position) {

            // Out-of-range positions leave the holder untouched. A null entry sets friend to null
            // but keeps the previous row's views and tags.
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

                    // Status 1 means followed; every other value shows the unfollowed state.
                    if (friend.getStatus() == 1) {       // 已关注
                        bindFollow(true, position);
                    } else {
                        bindFollow(false, position);
                    }

                }

            }
            // Reassigned on each bind, including for a null entry, whose tap then opens the
            // visitor page with id 0.
            nameView.setOnClickListener(visitorClickListener);
            avatarView.setOnClickListener(visitorClickListener);
            itemView.setOnClickListener(visitorClickListener);


        }

        /**
         * careClickListener is one instance shared by every row, so each row's state goes into
         * keyed tags: the position, the followed flag before the click, and the numeric user id.
         * The id tag is only set when the uid is non-empty and is cleared otherwise.
         */
        private void bindFollow(boolean care, int position) {
            // careClickListener indexes friends directly with this position, so it must match the
            // adapter position at bind time.
            followButton.setTag(R.id.add_photo_tag, position);
            followButton.setTag(R.id.care_tv, care);
            String userId = friend.getUid();
            if (!TextUtils.isEmpty(userId)) {
                // There is no catch here, so a uid that is not decimal int text throws
                // NumberFormatException out of bind.
                followButton.setTag(R.id.rank_devote_care_, Integer.parseInt(userId));
            } else {
                followButton.setTag(R.id.rank_devote_care_, null);
            }
            followButton.setOnClickListener(careClickListener);
            // applyFollowState receives the followed flag together with the matching text to show.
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
                    // The id is computed at tap time; a null friend or an empty uid gives 0.
                    int id = friend != null && !TextUtils.isEmpty(friend.getUid()) ? Integer.parseInt(friend.getUid()) : 0;

                    context.startActivity(new Intent(context, VisitorActivity.class).putExtra("com.dalvotix.client.userId", id));
                } catch (Exception e) {
                    context.startActivity(new Intent(context, VisitorActivity.class).putExtra("com.dalvotix.client.userId", 0));
                }
            }
        };

    }

    /**
     * Works only from the tags on the tapped button, since every row shares this one instance.
     */
    private View.OnClickListener careClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            PhoneCareEntity careEntity = new PhoneCareEntity();
            careEntity.eventTag = 2;
            // Without an id tag, userId on the entity stays unassigned.
            if (v.getTag(R.id.rank_devote_care_) != null) {
                careEntity.userId = (Integer) v.getTag(R.id.rank_devote_care_);
            }
            careEntity.care = (boolean) v.getTag(R.id.care_tv);
            int position = (int) v.getTag(R.id.add_photo_tag);
            // The status flips from the pre-tap flag: care true sets 0 and care false sets 1, then
            // every row rebinds. Example: position 5 with status 0 reads care false, becomes
            // status 1, redraws as followed, and the event carries care false.
            if (friends != null && friends.get(position) != null) {
                if (careEntity.care) {
                    friends.get(position).setStatus(0);
                } else {
                    friends.get(position).setStatus(1);
                }
                notifyDataSetChanged();
            }
            // Posted with eventTag 2 whether or not the entry existed.
            EventBus.getDefault().post(careEntity);
        }
    };
}
