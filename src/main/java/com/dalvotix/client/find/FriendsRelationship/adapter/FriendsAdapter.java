/*
 * Shows a list of NewFriendsInfo.DataBean rows in a RecyclerView. Each row has an avatar,
 * nickname, real name, source icon, VIP icon and follow button. Binding puts the row's bean in
 * view tags and puts the follow button's position, state and uid in keyed tags, so two shared
 * click listeners serve every row. A follow tap flips the bean's status locally, rebinds all rows
 * and posts a NewFriendsCareEntity on the default EventBus. Other taps go to the FansClickListener
 * the host sets. The list reference passed in is kept as is, so the adapter reads the host's list
 * directly.
 */
package com.dalvotix.client.find.FriendsRelationship.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.find.FriendsRelationship.entity.NewFriendsCareEntity;
import com.dalvotix.client.find.FriendsRelationship.entity.NewFriendsInfo;
import com.dalvotix.client.live.util.VipIconHelper;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FollowTextView;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.ypy.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FriendsAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private ArrayList<NewFriendsInfo.DataBean> data;
    /**
     * Held weakly so the adapter does not keep the Activity alive; it is read only once, in the
     * constructor, to build the inflater.
     */
    private WeakReference<Activity> activity;
    /**
     * Optional; while it is null, taps on avatar, nickname or row are ignored.
     */
    private FansClickListener listener;

    public FriendsAdapter(Activity activity, ArrayList<NewFriendsInfo.DataBean> data) {
        this.activity = new WeakReference<>(activity);
        this.data = data;
        // The constructor parameter still holds the Activity strongly here, so get() returns it.
        this.inflater = LayoutInflater.from(this.activity.get());

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createFriendViewHolder is the only place holders are made.
        bindViewHolder((FriendViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFriendViewHolder(parent, viewType);
    }

    public interface FansClickListener {
        void onFansListItemOnClick(View view);
    }

    public void setFansClickListener(FansClickListener listener) {
        this.listener = listener;
    }

    public FriendViewHolder createFriendViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored; every row uses the same item_new_friends layout.
        View itemView = inflater.inflate(R.layout.item_new_friends, null);
        FriendViewHolder holder = new FriendViewHolder(itemView);
        return holder;
    }

    public void bindViewHolder(FriendViewHolder holder, int position) {
        holder.bindData(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, since size() is called on it directly.
        return data.size();
    }

    public class FriendViewHolder extends RecyclerView.ViewHolder {

        private TextView userNameView;
        private FollowTextView careView;
        private TextView nameView;
        private FrescoDraweeView photoView;
        /**
         * Bean of the row this holder currently shows; setFollowState reads its uid.
         */
        private NewFriendsInfo.DataBean data;
        private ImageView vipIcon;
        private ImageView iconView;

        public FriendViewHolder(View itemView) {
            super(itemView);
            this.userNameView = (TextView) itemView.findViewById(R.id.user_name);
            this.careView = (FollowTextView) itemView.findViewById(R.id.care_tv);
            this.nameView = (TextView) itemView.findViewById(R.id.new_friends_name);
            this.iconView = (ImageView) itemView.findViewById(R.id.new_friends_icon);
            this.photoView = (FrescoDraweeView) itemView.findViewById(R.id.user_icon);
            this.vipIcon = (ImageView) itemView.findViewById(R.id.user_v);
        }

        public void bindData(int position) {
            // The bean is read from the adapter's list at bind time, so the list must still
            // contain this position.
            this.data = FriendsAdapter.this.data.get(position);
            if (data != null) {
                // The bean is set as the tag on avatar, nickname and row so a FansClickListener
                // can recover it from the clicked View.
                photoView.setTag(data);
                userNameView.setTag(data);
                itemView.setTag(data);
                // Appending "" turns a null nickname into the text "null" instead of passing null
                // to setText.
                userNameView.setText(data.getNickname() + "");
                this.nameView.setText(data.getRealname());
                String url = ToolUtils.getPhoto(data.getImg(), 500, 500);
                this.photoView.setCustomImgUrl(url);
                // Source "1" shows follow_icon_weibo, "2" shows follow_icon_phone, and any other
                // value, including null, hides the icon.
                if ("1".equals(data.getSource())) {
                    iconView.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.follow_icon_weibo));
                    iconView.setVisibility(View.VISIBLE);
                } else if ("2".equals(data.getSource())) {
                    iconView.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.follow_icon_phone));
                    iconView.setVisibility(View.VISIBLE);
                } else {
                    iconView.setVisibility(View.GONE);
                    nameView.setText(data.getRealname());
                }
                // Only status 1 counts as followed; 0 or any other value shows the not-followed
                // state.
                if (data.getStatus() == 1) {
                    setFollowState(true, position);
                } else {
                    setFollowState(false, position);
                }
                VipIconHelper.showVipIcon(data.getBigv(), vipIcon);
            }
            // The same shared listener instance is attached to all three views on every bind, even
            // when the bean is null.
            userNameView.setOnClickListener(FriendsAdapter.this.fansClickListener);
            this.photoView.setOnClickListener(FriendsAdapter.this.fansClickListener);
            this.itemView.setOnClickListener(FriendsAdapter.this.fansClickListener);
        }

        /**
         * Holders are recycled, so each bind rewrites the position and state tags; the tag keys
         * are view ids reused as keys, add_photo_tag for position, care_tv for state,
         * rank_devote_care_ for uid.
         */
        private void setFollowState(boolean isFollowed, int position) {
            // 位置、关注状态和用户 id 存在 tag 中，点击时取回
            this.careView.setTag(R.id.add_photo_tag, position);
            this.careView.setTag(R.id.care_tv, isFollowed);
            String uid = data.getUid();
            // An empty or null uid skips the tag; otherwise uid must be numeric, since
            // Integer.parseInt throws NumberFormatException on other text.
            if (!TextUtils.isEmpty(uid)) {
                this.careView.setTag(R.id.rank_devote_care_, Integer.parseInt(uid));
            }
            this.careView.setOnClickListener(FriendsAdapter.this.careClickListener);
            // setFollow updates how the button shows the follow state.
            this.careView.setFollow(isFollowed);
        }
    }

    /**
     * Works only from the tags setFollowState left on the button. entity.care carries the state
     * before the tap: a row with status 1 gives care true, its status becomes 0, and the event
     * carries care true with that user's id.
     */
    private View.OnClickListener careClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NewFriendsCareEntity entity = new NewFriendsCareEntity();
            entity.eventTag = 2;
            // userId keeps its default when no uid tag was set.
            if (v.getTag(R.id.rank_devote_care_) != null) {
                entity.userId = (int) v.getTag(R.id.rank_devote_care_);
            }
            entity.care = (Boolean) v.getTag(R.id.care_tv);
            int position = (int) v.getTag(R.id.add_photo_tag);
            // The status flips and notifyDataSetChanged rebinds all rows before any server reply,
            // so the button shows the new state at once; the EventBus post runs even when this
            // branch is skipped.
            if (FriendsAdapter.this.data != null && FriendsAdapter.this.data.get(position) != null) {
                if (entity.care) {
                    FriendsAdapter.this.data.get(position).setStatus(0);
                } else {
                    FriendsAdapter.this.data.get(position).setStatus(1);
                }
                notifyDataSetChanged();
            }
            EventBus.getDefault().post(entity);
        }
    };

    /**
     * Forwards avatar, nickname and row taps to the host; the tapped view's tag holds the bound
     * bean.
     */
    private View.OnClickListener fansClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (FriendsAdapter.this.listener != null) FriendsAdapter.this.listener.onFansListItemOnClick(v);
        }
    };
}
