/*
 * Binds background-music entries to RecyclerView rows and passes row clicks to a MusicSelectHelper
 * that downloads, previews, selects or cuts the track. One helper is shared by the adapter and all
 * ViewHolders. On bind, each row reads the helper's playing id and state to choose the play or
 * stop icon and to show the swipe area only on the current track. When the launching intent
 * carries a positive playingAudioId, the constructor downloads the bundled entity, so that track
 * is prepared and marked current from the start. Playback changes come back through a callback
 * that redraws the whole list on the UI thread.
 */
package com.zaltatro.svedit.backgroundmusic.musicselect.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.svedit.R;
import com.zaltatro.svcommon.utils.KGSvLog;
import com.zaltatro.svedit.backgroundmusic.entity.AudioEntity;
import com.zaltatro.svedit.backgroundmusic.entity.BackgroundMusicEntity;
import com.zaltatro.svedit.play.ViewDelegate;
import com.dalvotix.client.widget.RoundCornerImageView;

import java.util.ArrayList;
import java.util.List;

public class MusicSelectAdapter extends RecyclerView.Adapter<MusicSelectAdapter.ViewHolder> implements ViewDelegate {

    private Activity activity;
    private MusicSelectHelper helper;
    private List<BackgroundMusicEntity> entities;
    private LayoutInflater inflater;
    private int playingAudioId;

    public MusicSelectAdapter(Activity activity) {
        super();

        this.activity = activity;
        inflater = LayoutInflater.from(activity);

        // The "from" extra goes to the helper for the cut screen and is read again when a
        // selection is posted.
        String from = activity.getIntent().getStringExtra(MusicSelectHelper.EXTRA_FROM);
        helper = new MusicSelectHelper(activity, from);
        playingAudioId = activity.getIntent().getIntExtra("playingAudioId", 0);
        // A positive id means the caller already has a track. Its entity is read from the "ext"
        // bundle under "BackgroundMusic" and downloaded, and playback starts once the file is
        // ready and prepared.
        if (playingAudioId > 0) {
            Bundle bundle = activity.getIntent().getBundleExtra("ext");
            BackgroundMusicEntity entity = bundle.getParcelable("BackgroundMusic");
            helper.download(entity);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.music_select_layout, parent, false), helper);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        KGSvLog.d("MusicSelectAdapter", "onBindViewHolder: pos=" + position);
        // entities is non-null here because getItemCount returns 0 until addEntities has run.
        BackgroundMusicEntity entity = entities.get(position);
        AudioEntity audio = entity.audio;
        holder.titleView.setText(audio.audio_name);   //  歌曲名
        holder.detailView.setText(audio.author_name + " " + audio.duration);  //  演唱者-时长
        Glide.with(activity).load(audio.cover).into(holder.cover);
        holder.setEntity(entity);

        // A row shows the stop icon only if the player is actually playing and this row's audio id
        // is the current one.
        boolean isPlaying = helper.isPlaying()
                && isCurrentAudio(entity.audio.audio_id);

        KGSvLog.d("MusicSelectAdapter", "onBindViewHolder: audioid=" + entity.audio.audio_id + " name=" + entity.audio.audio_name
                + " mixid=" + entity.audio.albumAudioId);

        holder.playButton.setImageDrawable(activity.getResources()
                .getDrawable(isPlaying ? R.drawable.dk_edit_icon_stop : R.drawable.dk_edit_icon_play));

        holder.swipeItem.setVisibility(isCurrentAudio(entity.audio.audio_id) ? View.VISIBLE : View.GONE);
    }

    /**
     * The helper's playing id is used while it is positive; otherwise the intent's playingAudioId
     * is used. Example: helper id -1 (download pending) and intent id 42 make row 42 current; once
     * the helper prepares id 7, row 7 becomes current instead.
     */
    protected boolean isCurrentAudio(int audioId) {
        int currentAudioId = helper.getPlayingId();
        if (currentAudioId <= 0) {
            if (playingAudioId > 0) {
                currentAudioId = playingAudioId;
            }
        }
        return audioId == currentAudioId;
    }

    @Override
    public int getItemCount() {
        return entities == null ? 0 : entities.size();
    }

    /**
     * Appends to the existing list and creates it on the first call; the caller has to notify the
     * adapter itself.
     */
    public void addEntities(List<BackgroundMusicEntity> entities) {
        if (null == this.entities) {
            this.entities = new ArrayList<>();
        }
        this.entities.addAll(entities);
    }

    @Override
    public void onCreate() {
        if (null != helper) {
            helper.onCreate();
        }
    }

    @Override
    public void onResume() {
        if (null != helper) {
            helper.onResume();
        }
    }

    @Override
    public void onDestroy() {
        if (null != helper) {
            helper.onDestroy();
        }
    }

    /**
     * The redraw is posted to the activity's UI thread, whatever thread the play-state callback
     * arrives on.
     */
    private void notifyDataSetChangedOnUiThread() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Holds one row's views and the entity last bound to it. The entity is replaced on every bind,
     * so clicks act on the track the row shows now.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private MusicSelectHelper helper;

        private ConstraintLayout itemLayout;
        private RoundCornerImageView cover;
        private ImageView playButton;
        private TextView titleView;
        private TextView detailView;
        private View swipeItem;
        private TextView choiceView;
        private ImageView moreButton;

        private BackgroundMusicEntity entity;

        public ViewHolder(View itemView, MusicSelectHelper helper) {
            super(itemView);

            bindViews(itemView);

            this.helper = helper;
        }

        private void bindViews(View itemView) {
            itemLayout = (ConstraintLayout) itemView.findViewById(R.id.cl_music_select);
            cover = (RoundCornerImageView) itemView.findViewById(R.id.sv_audio_cover);
            playButton = (ImageView) itemView.findViewById(R.id.iv_play_button);
            titleView = (TextView) itemView.findViewById(R.id.sv_restrict_item);
            detailView = (TextView) itemView.findViewById(R.id.fx_sv_audio_detail);
            swipeItem = itemView.findViewById(R.id.music_swipe_item);
            choiceView = (TextView) itemView.findViewById(R.id.sv_audio_choice_tv);
            moreButton = (ImageView) itemView.findViewById(R.id.sv_audio_more);

            // Only the whole row, the choice text and the more button are clickable; the play icon
            // has no listener of its own.
            itemLayout.setOnClickListener(this);
            choiceView.setOnClickListener(this);
            moreButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            final int id = v.getId();

            if (R.id.cl_music_select == id) {  //  点击了条目，播放或暂停
                // Tapping the row toggles play and pause for the current track, or starts
                // downloading a different one. Each state change redraws all rows so the icons
                // stay in step.
                helper.play(entity,
                        new MusicSelectHelper.PlayStateCallback() {
                            @Override
                            public void onPlayStateChanged(boolean isPlaying) {
                                notifyDataSetChangedOnUiThread();
                            }
                        });
            }
            else if (R.id.sv_audio_choice_tv == id) {
                // 发送选中的音乐后关闭页面
                helper.postSelectedEvent(entity, activity.getIntent().getStringExtra(MusicSelectHelper.EXTRA_FROM));
                activity.finish();
            }
            else if (R.id.sv_audio_more == id) {  //  点击了剪切按钮
                // The cut screen opens only if this track's file has been downloaded; otherwise
                // the helper just logs an error.
                helper.openCutMusic(entity);
            }
        }

        public void setEntity(BackgroundMusicEntity entity) {
            this.entity = entity;
        }
    }
}
