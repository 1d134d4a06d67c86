/*
 * Shows MusicianInfo.DataBean entries as rows with name, intro, avatar, badge icon and a follow
 * button. Taps on the name, avatar or whole item go to an optional OnMusicianItemClickListener,
 * which receives the tapped view and can read the bound musician from its tag. Follow taps go
 * through one adapter-wide listener. It reads keyed tags on the button, flips the entry's status,
 * rebinds every row and posts a MusicianCareEntity on the default EventBus. The Activity is kept
 * only through a WeakReference; the inflater is taken from it once, in the constructor.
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
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FollowTextView;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.ypy.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MusicianAdapter extends RecyclerView.Adapter {
    private WeakReference<Activity> activityRef;
    private ArrayList<MusicianInfo.DataBean> musicians;

    private LayoutInflater inflater;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast has no type check; it holds because every holder comes from
        // createMusicianViewHolder.
        bindViewHolder((MusicianViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMusicianViewHolder(parent, viewType);
    }


    public MusicianAdapter(Activity activity, ArrayList<MusicianInfo.DataBean> musicians) {
        this.activityRef = new WeakReference<>(activity);
        this.musicians  = musicians;
        // The caller's activity argument is still strongly reachable at this point, so get()
        // returns the Activity that was passed in.
        inflater = LayoutInflater.from(activityRef.get());
    }


    /**
     * Optional; while null, row taps are ignored.
     */
    private OnMusicianItemClickListener fansListener;

    public void setFansListener(OnMusicianItemClickListener fansListener) {
        this.fansListener = fansListener;
    }


    public MusicianViewHolder createMusicianViewHolder(ViewGroup parent, int viewType) {

        // With a null root, the item root's XML layout attributes are not applied, and the view
        // receives the layout manager's default layout params when added.
        View view = inflater.inflate(R.layout.item_music_person, null);

        return new MusicianViewHolder(view);
    }






    public void bindViewHolder(MusicianViewHolder holder, int position) {
         holder.bind(position);
    }




    @Override
    public int getItemCount() {
        // Requires a non-null list; unlike getItemCount in the friend adapters, there is no null
        // guard.
        return musicians.size();
    }



    @Override
    public long getItemId(int position) {


        // Every position reports id 0.
        return 0;
    }


    public class MusicianViewHolder extends  RecyclerView.ViewHolder{
        private FollowTextView followButton;
        private FrescoDraweeView avatarView;
        private TextView nameView,introView;
        private ImageView bigVIcon;
        private MusicianInfo.DataBean musician;

        public MusicianViewHolder(View convertView){
            super(convertView);
            nameView = (TextView) convertView.findViewById(R.id.user_name);
            introView = (TextView) convertView.findViewById(R.id.musician_intro);
            followButton = (FollowTextView) convertView.findViewById(R.id.care_tv);
            avatarView = (FrescoDraweeView) convertView.findViewById(R.id.user_icon);
            bigVIcon = (ImageView) convertView.findViewById(R.id.user_v);


        }

        public void bind(int position){
            // There is no range check; this relies on RecyclerView passing only positions below
            // getItemCount. A null entry sets musician to null but leaves the previous row's views
            // and tags.
            musician = musicians.get(position);
            if(musician!=null) {
                String name = musician.getNickname();
                String img = musician.getImg();

                avatarView.setTag(musician);
                nameView.setTag(musician);
                itemView.setTag(musician);
                // An empty name or image leaves whatever text or image the recycled holder showed
                // before.
                if(!TextUtils.isEmpty(name)) nameView.setText(name);
                if(!TextUtils.isEmpty(img)) avatarView.setCustomImgUrl(ToolUtils.getPhoto(img, 200, 200));
                introView.setText(musician.getIntro());
                if (musician.getStatus() == 1) {       // 已关注
                    bindFollow(true,position);
                } else {
                    bindFollow(false,position);
                }
                HonorPicLoader.loadHonorPic(musician.getBigv(), bigVIcon);
            }
            // Listeners are reassigned on every bind, including for a null entry.
            nameView.setOnClickListener(fansItemClickListener);
            avatarView.setOnClickListener(fansItemClickListener);
            itemView.setOnClickListener(fansItemClickListener);

        }

        private void bindFollow(boolean care,int position){
            // The position and prior follow flag are tags that the shared careClickListener reads
            // to find and update this entry.
            followButton.setTag(R.id.add_photo_tag,position);
            followButton.setTag(R.id.care_tv,care);
            String userId = musician.getUid();
            if (!TextUtils.isEmpty(userId)) {
                // The uid must be decimal text within int range, or parseInt throws
                // NumberFormatException out of bind. An empty or null uid clears the tag instead.
                followButton.setTag(R.id.rank_devote_care_, Integer.parseInt(userId));
            } else {
                followButton.setTag(R.id.rank_devote_care_, null);
            }
            followButton.setOnClickListener(careClickListener);
            followButton.setFollow(care);
        }


    }
    /**
     * Forwards the tapped view unchanged; receivers identify the musician from the view's tag set
     * in bind.
     */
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
            MusicianCareEntity careEntity = new MusicianCareEntity();
            careEntity.eventTag = 2;
            if (v.getTag(R.id.rank_devote_care_) != null) {
                careEntity.userId = (Integer) v.getTag(R.id.rank_devote_care_);
            }
            // care is the flag from before the tap, so the status flips the other way: followed
            // (true) becomes 0, unfollowed becomes 1, and notifyDataSetChanged rebinds every row.
            // Example: tapping position 2 with status 0 reads care false, sets status to 1,
            // redraws the row as followed and posts care false.
            careEntity.care = (boolean) v.getTag(R.id.care_tv);
            int position = (int) v.getTag(R.id.add_photo_tag);
            if (musicians != null && musicians.get(position) != null) {
                if (careEntity.care) {
                    musicians.get(position).setStatus(0);
                } else {
                    musicians.get(position).setStatus(1);
                }
                notifyDataSetChanged();
            }
            // The event is posted whether or not an entry was found.
            EventBus.getDefault().post(careEntity);
        }

    };

    /**
     * Receives the name, avatar or item view that was tapped; its tag holds the bound musician.
     */
    public interface OnMusicianItemClickListener{
        void onFansListItemOnClick(View v);
    }
}
