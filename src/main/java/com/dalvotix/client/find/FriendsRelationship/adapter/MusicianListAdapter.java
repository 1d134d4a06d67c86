/*
 * Lists musicians from dataList as rows of a single view type, one row per entry. Clicking a row's
 * follow button inverts that entry's status, redraws the list and posts a MusicianCareEntity on
 * EventBus. Clicks on a row's name, avatar or item are forwarded to a MusicianItemClickListener
 * along with the clicked view, whose tag is the row's DataBean. The activity is held weakly and is
 * used only to obtain the inflater in the constructor.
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

import com.dalvotix.client.R;
import com.dalvotix.client.find.FriendsRelationship.entity.MusicianCareEntity;
import com.dalvotix.client.find.FriendsRelationship.entity.MusicianInfo;
import com.dalvotix.client.live.util.VipIconHelper;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FollowTextView;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.ypy.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MusicianListAdapter extends RecyclerView.Adapter {
    /**
     * A weak reference, so this adapter does not keep the activity reachable. It is read only
     * once, in the constructor.
     */
    private WeakReference<Activity> activityRef;
    private LayoutInflater inflater;
    private ArrayList<MusicianInfo.DataBean> dataList;
    private MusicianItemClickListener fansClickListener;
    /**
     * 关注 操作
     */
    private View.OnClickListener careClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // There is no click debounce here, so every click flips the status and posts an
            // entity.
            MusicianCareEntity entity = new MusicianCareEntity();
            entity.eventTag = 2;
            // The id tag is null when the musician's uid was empty, and entity.userId then keeps
            // its default value.
            if (v.getTag(R.id.rank_devote_care_) != null) {
                entity.userId = (int) v.getTag(R.id.rank_devote_care_);
            }
            // The care tag holds the state at bind time. True means the row was followed, so this
            // click sets status 0; false sets status 1.
            entity.care = (boolean) v.getTag(R.id.care_tv);
            int position = (int) v.getTag(R.id.add_photo_tag);
            // The position tag is the adapter position, which equals the dataList index because
            // this adapter has no fixed rows.
            if (MusicianListAdapter.this.dataList != null && MusicianListAdapter.this.dataList.get
                    (position)
                    != null) {
                if (entity.care) {
                    MusicianListAdapter.this.dataList
                            .get(position).setStatus(0);
                } else {
                    MusicianListAdapter.this.dataList
                            .get(position).setStatus(1);
                }
                MusicianListAdapter.this.notifyDataSetChanged();
            }
            // Posted whether or not the list was updated locally.
            EventBus.getDefault().post(entity);
        }
    };

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (MusicianListAdapter.this.fansClickListener != null) {
                MusicianListAdapter.this.fansClickListener.onFansListItemOnClick(v);
            }
        }
    };

    public MusicianListAdapter(Activity activity, ArrayList<MusicianInfo.DataBean> dataList) {
        activityRef = new WeakReference<Activity>(activity);
        this.dataList = dataList;
        inflater = LayoutInflater.from(activityRef.get());
    }

    public void setOnFansItemClickListener(MusicianItemClickListener itemClickListener) {
        this.fansClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMusicianViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMusicianViewHolder((MusicianViewHolder) holder, position);

    }

    public MusicianViewHolder createMusicianViewHolder(ViewGroup parent, int viewType) {
        MusicianViewHolder holder = null;
        // The row is inflated without a parent view.
        View view = inflater.inflate(R.layout.item_music_person, null);
        holder = new MusicianViewHolder(view);
        return holder;
    }

    public void bindMusicianViewHolder(MusicianViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports an item id of 0.
        return 0;
    }

    @Override
    public int getItemCount() {
        // One row per musician, with no headers or footers.
        return dataList.size();
    }

    public class MusicianViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private TextView introView;
        private FollowTextView followView;
        private FrescoDraweeView avatarView;
        private MusicianInfo.DataBean musicianData;
        private ImageView vIcon;

        public MusicianViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.user_name);
            introView = (TextView) view.findViewById(R.id.musician_intro);
            followView = (FollowTextView) view.findViewById(R.id.care_tv);
            avatarView = (FrescoDraweeView) view.findViewById(R.id.user_icon);
            vIcon = (ImageView) view.findViewById(R.id.user_v);
        }

        public void bind(int position) {

            // There is no bounds check, so this relies on position being less than
            // dataList.size(), which getItemCount ensures.
            musicianData = MusicianListAdapter.this.dataList.get(position);
            if (musicianData != null) {
                String name = musicianData.getNickname();
                String img = musicianData.getImg();

                avatarView.setTag(musicianData);
                nameView.setTag(musicianData);
                itemView.setTag(musicianData);

                // An empty name or image leaves the text or picture from this recycled view's
                // previous binding.
                if (!TextUtils.isEmpty(name)) {
                    nameView.setText(name);
                }
                if (!TextUtils.isEmpty(img)) {
                    avatarView.setCustomImgUrl(ToolUtils.getPhoto(img,
                            200, 200));
                }
                introView.setText(musicianData.getIntro());

                // A status of 1 means followed. Any other value is drawn as not followed.
                if (musicianData.getStatus()==1){
                    setFollowState(true, position);
                }else{
                    setFollowState(false, position);
                }
                VipIconHelper.setVipIcon(musicianData.getBigv(), vIcon);
            }

            nameView.setOnClickListener(itemClickListener);
            avatarView.setOnClickListener(itemClickListener);
            itemView.setOnClickListener(itemClickListener);

        }


        /**
         * 关注状态
         */
        private void setFollowState(boolean isFollowed, int position) {
            // The tags give the shared careClickListener the list index, the current follow state
            // and the numeric musician id. A non-numeric uid makes parseInt throw.
            followView.setTag(R.id.add_photo_tag,position);
            followView.setTag(R.id.care_tv,isFollowed);
            String userId=musicianData.getUid();
            if (!TextUtils.isEmpty(userId)){
                followView.setTag(R.id.rank_devote_care_,Integer.parseInt(userId));
            } else {
                // Clears an id left by an earlier binding of this recycled view.
                followView.setTag(R.id.rank_devote_care_,null);
            }
            followView.setOnClickListener(careClickListener);
            followView.setFollow(isFollowed);

        }
    }


    public interface MusicianItemClickListener {
        void onFansListItemOnClick(View v);
    }
}
