/*
 * Lists community music works in a RecyclerView, with a play-all row on top and one row per work
 * entity below it. Row 0 is the play-all header and rows 1..n map to entities 0..n-1, so binding
 * subtracts one from the adapter position. Each work row stores its entity index as the item
 * view's tag, and the click handler reads it back to queue that work and every later one. Works
 * are grouped under a date label that appears only when the formatted date changes from the
 * previous entity, and song text is recolored when the row's song is the one currently playing.
 */
package com.dalvotix.client.community.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.BasePathAdapter;
import com.jalratia.wsing.template.common.adapter.BasePathVH;
import com.zaltatro.common.player.PlayerController;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.community.CommunityStats;
import com.dalvotix.client.community.entity.CmyWorksEntity;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ConfigManager;
import com.dalvotix.client.util.DateUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.BoldTextView;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;
import java.util.List;

public class CommunityWorksMusicAdapter extends BasePathAdapter<RecyclerView.ViewHolder> {
    /**
     * Starts as an empty list so a null constructor argument still leaves a usable, empty adapter;
     * a non-null list is kept by reference.
     */
    private List<CmyWorksEntity> entities = new ArrayList<>();

    public CommunityWorksMusicAdapter(List<CmyWorksEntity> entities, PathInfo pathInfo) {
        super(pathInfo);
        if (entities != null) {
            this.entities = entities;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns 1 only for position 0, so that row gets the play-all layout and
        // every other row gets a work layout.
        if (viewType != 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_community_works_music, parent, false);
            return new MusicianPostVH(view, pathInfo);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_community_works_play_all, parent, false);
            return new PlayAllVH(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position1) {
        // The play-all row needs no binding because its click handler reads the whole entity list
        // at click time. Work rows bind position minus one: with three entities, adapter position
        // 2 binds entity 1.
        if (holder instanceof  PlayAllVH){
        } else if (holder instanceof MusicianPostVH){
            ((MusicianPostVH) holder).bind(position1-1);
        }
    }

    @Override
    public int getItemCount() {
        // An empty list yields zero rows, so the play-all header is hidden too; otherwise one
        // header row is added, e.g. 3 entities give 4 rows.
        if (entities != null && entities.size() > 0) {
            return entities.size()+1;
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0){
            return 1;
        } else {
            return 2;
        }
    }

    private class PlayAllVH extends RecyclerView.ViewHolder {
        public PlayAllVH(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds the queue from every entity in list order at click time and starts
                    // playback at its first song.
                    List<Song> list = new ArrayList<>();
                    for (CmyWorksEntity entity : entities) {
                        list.add(entity.getSong());
                    }
                    CommunityStats.reportMusicPlay(9);
                    PlayerController.playSongList(list, 0, true);
                }
            });
        }
    }

    public class MusicianPostVH extends BasePathVH {
        private LinearLayout timeLayout;
        private LinearLayout sourceLayout;
        private BoldTextView songNameTv;
        private TextView singerTv;
        private FrescoDraweeView userPhotoView;
        private BoldTextView userNameTv;
        private TextView timeTv;
        /**
         * The entity last bound to this holder; it stays null until bind runs, which the click
         * handler checks before acting.
         */
        private CmyWorksEntity entity;
        private TextView ipTv;

        public MusicianPostVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            bindViews(itemView);
            setListeners();
        }

        protected void bindViews(View view) {
            timeLayout = (LinearLayout) view.findViewById(R.id.time_layout);
            timeTv = (TextView) view.findViewById(R.id.time_tv);
            ipTv = (TextView) view.findViewById(R.id.tv_ip_from);

            sourceLayout = (LinearLayout) view.findViewById(R.id.layourt_sorce);
            songNameTv = (BoldTextView) view.findViewById(R.id.song_name);
            singerTv = (TextView) view.findViewById(R.id.tv_singer);

            userPhotoView = (FrescoDraweeView) view.findViewById(R.id.share_song_user_photo);
            userNameTv = (BoldTextView) view.findViewById(R.id.share_user_name_tv);
        }

        protected void setListeners() {
            this.itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (entity == null)
                        return;
                    Song song = entity.getSong();

                    markPlayPage(song);

                    if (song == null) {
                        return;
                    }

                    //点击了当前正在播放的歌曲
                    ToolUtils.toMusicDetailOrPlayer(itemView.getContext(), null);
                    // Matches on both post id and equality with the player's current song; on a
                    // match, playback is restarted only when the player state is 6.
                    Song currentPlaySong = MyApplication.getInstance().getCurrentPlaySong();
                    if (currentPlaySong != null && currentPlaySong.getPost_id() == song.getPost_id() && currentPlaySong.equals(song)) {
                        if (PlayerController.getPlayerState() == 6) {
                            CommunityStats.reportMusicPlay(9);
                            PlayerController.startSong(currentPlaySong);
                        }
                    } else {
                        ArrayList<Song> list = new ArrayList<>();
                        // The tag is the entity index stored by bind, so the queue holds the
                        // clicked work and all works after it; clicking index 1 of 3 entities
                        // queues entities 1 and 2 and plays from the queue's first item.
                        for (int i = (int) v.getTag(); i < entities.size(); i++) {
                            list.add(entities.get(i).getSong());
                        }

                        markPlayPages(list);

                        CommunityStats.reportMusicPlay(9);
                        PlayerController.playSongList(list, 0, true);
                        // Recolors only this row right away; other rows get their colors when they
                        // are next bound.
                        updateTextColor(song);
                    }
                }
            });

            userPhotoView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // The tag is the poster's user id set in bind, unboxed as Integer here.
                    ActivityUtils.toVisitorActivity(v.getContext(), (Integer) v.getTag(), null);
                }
            });
        }

        protected void bind(int position) {
            // Stores the entity index, not the adapter position, for the row click handler to read
            // back.
            itemView.setTag(position);
            entity = entities.get(position);
            // The date label shows for the first entity or when its formatted date differs from
            // the previous entity's; two posts with the same formatted date show it only above the
            // first.
            if (position == 0) {
                timeLayout.setVisibility(View.VISIBLE);
                timeTv.setText(DateUtil.getStrTime(entity.getPost().getCreate_time()));
            } else if (TextUtils.equals(DateUtil.getStrTime(entity.getPost().getCreate_time()), DateUtil.getStrTime(entities.get(position - 1).getPost().getCreate_time()))) {
                timeLayout.setVisibility(View.GONE);
            } else {
                timeLayout.setVisibility(View.VISIBLE);
                timeTv.setText(DateUtil.getStrTime(entity.getPost().getCreate_time()));
            }

            // The IP line is changed only when this layout has the view and configuration enables
            // it; otherwise its visibility stays as inflated.
            if (ipTv!=null&& ConfigManager.shouldShowIpRegion()){
                if (TextUtils.isEmpty(entity.getPost().getIp_region())) {
                    ipTv.setVisibility(View.GONE);
                } else {
                    ipTv.setVisibility(View.VISIBLE);
                    ipTv.setText("IP归属地:"+entity.getPost().getIp_region());
                }
            }

            if (entity.getSong() != null) {
                if (TextUtils.isEmpty(entity.getSong().getAlias())) {
                    songNameTv.setText(entity.getSong().getName());
                    singerTv.setText(entity.getSong().getUserName());
                } else {
                    songNameTv.setText(entity.getSong().getAlias());
                }
                singerTv.setText(entity.getSong().getUserName());
                updateTextColor(entity.getSong());
            }
            userPhotoView.setImageURI(entity.getPost().getUser().getPhoto());
            userPhotoView.setTag(entity.getPost().getUser_id());
        }

        private void updateTextColor(Song song) {
            if (song == null) return;
            Song currentPlaySong = MyApplication.getInstance().getCurrentPlaySong();
            // Highlights only when this song matches the current one and the player state is 3, 5
            // or 6; any other state or song gets normal colors, which also resets recycled rows.
            if (currentPlaySong != null && currentPlaySong.getPost_id() == song.getPost_id() && currentPlaySong.equals(song)) {
                switch (PlayerController.getPlayerState()) {
                    case 3:
                        setHighlightColor();
                        break;
                    case 5:
                        setHighlightColor();
                        break;
                    case 6:
                        setHighlightColor();
                        break;
                    default:
                        setNormalColor();
                        break;
                }
            } else {
                setNormalColor();
            }
        }

        private void setNormalColor() {
            songNameTv.setTextColor(songNameTv.getResources().getColor(R.color.b_color_t1));
            singerTv.setTextColor(songNameTv.getResources().getColor(R.color.b_color_t3));
        }

        private void setHighlightColor() {
            songNameTv.setTextColor(songNameTv.getResources().getColor(R.color.b_color_c8));
            singerTv.setTextColor(songNameTv.getResources().getColor(R.color.b_color_c8));
        }
    }
}
