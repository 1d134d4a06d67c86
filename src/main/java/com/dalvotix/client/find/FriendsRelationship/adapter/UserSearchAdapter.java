/*
 * Shows user search results as rows with avatar, name, badge icon and a plain text follow button.
 * Taps on the name or avatar go to an optional OnFansItemClickListener, which receives the tapped
 * view; that view's tag carries the bound User. Follow taps go to one adapter-wide listener. It
 * reads keyed tags from the button, flips the user's status, rebinds every row and posts a
 * NotifyCareEntity on the default EventBus.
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
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.model.User;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

public class UserSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<User> users;

    public UserSearchAdapter(Context context, ArrayList<User> users) {

        this.context = context;
        this.users = users;
    }
    /**
     * Optional; while null, taps on the name or avatar do nothing.
     */
    private OnFansItemClickListener fansListener;
    public void setFansListener(OnFansItemClickListener fansListener) {
        this.fansListener = fansListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent without attaching, so the layout's own params
        // apply.
        return new UserSearchViewHolder(LayoutInflater.from(context).inflate(R.layout.item_friends_search, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof UserSearchViewHolder) ((UserSearchViewHolder) holder).bind(position);
    }

    @Override
    public int getItemCount() {
        // Requires a non-null list; a null one throws here.
        return users.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }


    @Override
    public long getItemId(int position) {
        // Every position reports id 0.
        return 0;
    }

    private class UserSearchViewHolder extends RecyclerView.ViewHolder {
        private FrescoDraweeView avatarView;
        private TextView nameView;
        private TextView followButton;
        private User user;
        private ImageView bigVIcon;

        public UserSearchViewHolder(View itemView) {
            super(itemView);
            avatarView = (FrescoDraweeView) itemView.findViewById(R.id.user_icon);
            nameView = (TextView) itemView.findViewById(R.id.user_name);
            followButton = (TextView) itemView.findViewById(R.id.care_tv);
            bigVIcon = (ImageView) itemView.findViewById(R.id.user_v);
        }

        public void bind(final int position) {


            // Only emptiness is checked, so get(position) relies on RecyclerView passing positions
            // below getItemCount. The three views are made visible again on each bind, so a holder
            // that was hidden shows once reused.
            if (users.size() > 0) {
                user = users.get(position);
                // A null user sets the user field to null but leaves the previous row's text,
                // image and tags.
                if (user != null) {
                    avatarView.setTag(user);
                    nameView.setTag(user);
                    nameView.setText(user.getName());
                    avatarView.setCustomImgUrl(ToolUtils.getPhoto(user.getPhoto(), 200, 200));
                    if (user.getStatus() == 1) {       // 已关注
                        bindFollow(true, position);
                    } else {
                        bindFollow(false, position);
                    }
                    HonorPicLoader.loadHonorPic(user.getBigv(), bigVIcon);

                }
                avatarView.setVisibility(View.VISIBLE);
                nameView.setVisibility(View.VISIBLE);
                followButton.setVisibility(View.VISIBLE);
            } else {
                avatarView.setVisibility(View.GONE);
                nameView.setVisibility(View.GONE);
                followButton.setVisibility(View.GONE);
            }
            // Only the name and avatar forward taps; the row view itself gets no listener here.
            nameView.setOnClickListener(fansItemClickListener);
            avatarView.setOnClickListener(fansItemClickListener);

        }

        private void bindFollow(boolean care, int position) {
            followButton.setTag(R.id.add_photo_tag, position);
            followButton.setTag(R.id.care_tv, care);
            // The id tag holds user.getId() as is, with no parsing; careClickListener casts it to
            // Integer.
            followButton.setTag(R.id.rank_devote_care_, user.getId());
            followButton.setOnClickListener(careClickListener);
            // The text and selected state both follow the followed flag, so styles keyed on the
            // selected state track it too.
            if (care) {
                followButton.setText("已关注");
                followButton.setSelected(true);
            } else {
                followButton.setText("+关注");
                followButton.setSelected(false);
            }
        }
    }

    private View.OnClickListener fansItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (fansListener != null)
                fansListener.onFansListItemOnClick(v);
        }
    };
    private View.OnClickListener careClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NotifyCareEntity careEntity = new NotifyCareEntity();
            careEntity.eventTag = 2;
            // The id tag is read without a null check.
            careEntity.userId = (Integer) v.getTag(R.id.rank_devote_care_);
            careEntity.care = (boolean) v.getTag(R.id.care_tv);
            int position = (int) v.getTag(R.id.add_photo_tag);
            // The status flips from the pre-tap flag: care true becomes 0 and care false becomes
            // 1, then notifyDataSetChanged rebinds every row. Example: a followed user at position
            // 0 is set to status 0, its button redraws with the unfollowed text, and the event
            // carries care true.
            if (users != null && users.get(position) != null) {
                if (careEntity.care) {
                    users.get(position).setStatus(0);
                } else {
                    users.get(position).setStatus(1);
                }
                notifyDataSetChanged();
            }
            // Posted with eventTag 2 whether or not the user entry was found.
            EventBus.getDefault().post(careEntity);
        }

    };


    /**
     * Receives the tapped name or avatar view, whose tag holds the bound User.
     */
    public interface OnFansItemClickListener {
        void onFansListItemOnClick(View v);
    }
}
