/*
 * Shows a list of NewFriendsInfo.DataBean rows and turns taps into list updates and events. Each
 * row has an avatar, nickname, real name, a source icon, an honor badge and a follow toggle.
 * Binding stores the row position, the current follow state and the numeric uid as tags on the
 * follow view. The shared careClickListener reads those tags back, flips that row's status in the
 * shared list, redraws and posts a NewFriendsCareEntity on the default EventBus. Taps on the name,
 * avatar or whole row go to the optional OnFansItemClickListener, with the row's bean as the
 * clicked view's tag. The list is kept by reference, so the caller and this adapter share it.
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
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FollowTextView;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.ypy.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class NewFriendsAdapter extends RecyclerView.Adapter {
    /**
     * Held weakly and read only in the constructor, where it supplies the inflater.
     */
    private WeakReference<Activity> activityRef;
    private LayoutInflater inflater;
    private ArrayList<NewFriendsInfo.DataBean> dataList;

    public NewFriendsAdapter(Activity activity, ArrayList<NewFriendsInfo.DataBean> data) {
        this.activityRef = new WeakReference(activity);
        this.dataList = data;
        inflater = LayoutInflater.from(activityRef.get());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((NewFriendsViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Shared by all rows and relies on the three tags that updateFollowState sets. entity.care
     * carries the state shown before the tap, while the list is flipped at once. For example, a
     * row with status 1 is bound with care true; the tap sets status 0, and the redraw shows it as
     * not followed.
     */
    private View.OnClickListener careClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NewFriendsCareEntity entity = new NewFriendsCareEntity();
            entity.eventTag = 2;
            // This tag is null when the row's uid was empty, and then entity.userId is not
            // assigned.
            if (v.getTag(R.id.rank_devote_care_) != null) {
                entity.userId = (int) v.getTag(R.id.rank_devote_care_);
            }
            entity.care = (boolean) v.getTag(R.id.care_tv);
            // Unboxing the care and position tags throws if the view was never bound through
            // updateFollowState.
            int position = (int) v.getTag(R.id.add_photo_tag);
            // The status change is skipped for a null list or a null row, but the event below is
            // still posted.
            if (dataList != null) {
                if (dataList.get(position) != null) {
                    if (entity.care) {
                        dataList.get(position).setStatus(0);
                    } else {
                        dataList.get(position).setStatus(1);
                    }
                    // Rebinds every visible row so the toggle shows the flipped status.
                    notifyDataSetChanged();
                }
            }
            EventBus.getDefault().post(entity);
        }
    };

    /**
     * Optional; fansClickListener does nothing while it is null.
     */
    private OnFansItemClickListener fansListener;

    public void setFansListener(OnFansItemClickListener fansListener) {
        this.fansListener = fansListener;
    }

    public interface OnFansItemClickListener {
        void onFansListItemOnClick(View v);
    }

    public NewFriendsViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the XML root's layout parameters are not resolved
        // against the RecyclerView.
        View v = inflater.inflate(R.layout.item_new_friends, null);
        NewFriendsViewHolder viewHolder = new NewFriendsViewHolder(v);
        return viewHolder;
    }

    public void bindItemViewHolder(NewFriendsViewHolder holder, int position) {
        holder.bindData(position);
    }

    @Override
    public int getItemCount() {
        // Needs a non-null list, since size() is called on it directly.
        return dataList.size();
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    public class NewFriendsViewHolder extends RecyclerView.ViewHolder {

        /**
         * Data of the row this holder was last bound to; updateFollowState reads its uid.
         */
        private NewFriendsInfo.DataBean bean;
        private TextView userNameView, newFriendsNameView;
        private FollowTextView careView;
        private ImageView iconView, vipView;
        private FrescoDraweeView userIconView;

        public NewFriendsViewHolder(View itemView) {
            super(itemView);
            userNameView = (TextView) itemView.findViewById(R.id.user_name);
            careView = (FollowTextView) itemView.findViewById(R.id.care_tv);
            newFriendsNameView = (TextView) itemView.findViewById(R.id.new_friends_name);
            iconView = (ImageView) itemView.findViewById(R.id.new_friends_icon);
            userIconView = (FrescoDraweeView) itemView.findViewById(R.id.user_icon);
            vipView = (ImageView) itemView.findViewById(R.id.user_v);
        }

        /**
         * Views are filled only for a non-null bean. For a null entry they keep the text, tags and
         * follow state of the row that last used this holder, and the click listeners are still
         * attached.
         */
        public void bindData(int position) {
            bean = dataList.get(position);
            if (bean != null) {
                // The bean is set as the plain tag of each clickable view, so an
                // OnFansItemClickListener can recover the row from the view it receives.
                userIconView.setTag(this.bean);
                userNameView.setTag(this.bean);
                itemView.setTag(this.bean);
                // String concatenation turns a null nickname into the text null rather than
                // throwing.
                userNameView.setText("" + bean.getNickname());
                newFriendsNameView.setText(bean.getRealname());

                userIconView.setCustomImgUrl(ToolUtils.getPhoto(bean.getImg(), 500, 500));
                // Comparing from the literal sends a null source to the last branch. Source 1 gets
                // the weibo icon, 2 gets the phone icon, and anything else hides the icon.
                if ("1".equals(bean.getSource())) {
                    iconView.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.follow_icon_weibo));
                    iconView.setVisibility(View.VISIBLE);
                } else if ("2".equals(bean.getSource())) {
                    iconView.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.follow_icon_phone));
                    iconView.setVisibility(View.VISIBLE);
                } else {
                    iconView.setVisibility(View.GONE);
                    newFriendsNameView.setText(bean.getRealname());
                }
                // Only status 1 counts as followed; 0 and every other value show the unfollowed
                // toggle.
                if (bean.getStatus() == 1) {
                    updateFollowState(true, position);
                } else {
                    updateFollowState(false, position);
                }

                //构建honor
                HonorPicLoader.loadHonorPic(bean.getBigv(), vipView);

            }
            userNameView.setOnClickListener(fansClickListener);
            userIconView.setOnClickListener(fansClickListener);
            itemView.setOnClickListener(fansClickListener);
        }

        /**
         * Must run after bean is set, since it reads the uid from bean.
         */
        private void updateFollowState(boolean follow, int position) {

            // Read back by careClickListener as the index into dataList.
            careView.setTag(R.id.add_photo_tag, position);
            // Follow state before any tap; careClickListener sends it as entity.care and flips the
            // row's status from it.
            careView.setTag(R.id.care_tv, follow);
            // An empty uid clears the id tag. A
            // non-numeric or out-of-range uid makes parseInt throw.
            String userId = bean.getUid();
            if (!TextUtils.isEmpty(userId)) {
                careView.setTag(R.id.rank_devote_care_, Integer.parseInt(userId));
            } else {
                careView.setTag(R.id.rank_devote_care_, null);
            }
            // Set on every bind because a holder is reused for different rows.
            careView.setOnClickListener(careClickListener);
            careView.setFollow(follow);
        }
    }

    /**
     * Forwards the clicked view unchanged; the listener reads the bean from its tag.
     */
    private View.OnClickListener fansClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (fansListener != null) {
                fansListener.onFansListItemOnClick(v);
            }
        }
    };
}
