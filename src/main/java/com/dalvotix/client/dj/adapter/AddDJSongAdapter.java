/*
 * Shows a song list in which each row can play or pause its song and be added to a selection. Play
 * clicks go to the optional SongActionListener first and then to togglePlay, which drives
 * PlayerController. Add clicks go to the listener and, when the host is an AddDJSongActivity, to
 * its addDJsong. Each bind reads the shared player state and the activity's selects map to choose
 * icons, colors and whether the row shows an add icon or a status label.
 */
package com.dalvotix.client.dj.adapter;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;
import com.zaltatro.android.player.PlayerFacade;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.dj.AddDJSongActivity;
import com.dalvotix.client.dj.AddDJSongFragment;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.widget.BoldTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class AddDJSongAdapter extends TempletRecyclerViewAdapter3 {

    private ArrayList<Song> songs;
    /**
     * Every use checks instanceof AddDJSongActivity first; under any other activity, add taps
     * reach only the listener and rows always show the add icon.
     */
    private Activity activity;

    /**
     * Optional; every click handler checks it for null, so rows still play and add without one.
     */
    private SongActionListener listener2;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public static interface SongActionListener {
        void onSongAdd(Song song);

        void onSongPlay(Song song);
    }

    public AddDJSongAdapter(Activity activity, PathInfo pathInfo, ArrayList<Song> dataList, ArrayList<Song> songs) {
        super(pathInfo, dataList);
        this.songs = songs;
        this.activity = activity;
    }

    public void setListener(SongActionListener listener2) {
        this.listener2 = listener2;
    }

    public TempletBaseVH2 createItemViewHolder(ViewGroup parent, int viewType) {
        // The adapter itself is handed to the holder as its PathInfo.
        return new SongViewHolder(inflate3(parent, R.layout.adapter_add_song, false), this);
    }

    private class SongViewHolder extends TempletBaseVH2<Song> {

        private BoldTextView nameView;
        private TextView userView;
        private ImageView playButton;
        private ProgressBar progressBar;
        private TextView addTextView;
        private ImageView addIcon;

        public SongViewHolder(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        @Override
        protected void initViews(View itemView) {
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressbar);
            playButton = (ImageView) itemView.findViewById(R.id.play_all);
            nameView = (BoldTextView) itemView.findViewById(R.id.name);
            userView = (TextView) itemView.findViewById(R.id.user);
            addTextView = (TextView) itemView.findViewById(R.id.addTv);
            addIcon = (ImageView) itemView.findViewById(R.id.addIv);
            // The progress drawable is tinted with the skin's c8 color; if the bar has no progress
            // drawable the tint is skipped.
            Drawable drawable = progressBar.getProgressDrawable();
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_c8), PorterDuff.Mode.SRC_ATOP));
            }

        }

        @Override
        protected void setupListeners() {
            playButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // The listener is called before togglePlay, so its call happens while the
                    // player still holds the state from before this click.
                    if (listener2 != null) {
                        listener2.onSongPlay(data);
                    }
                    togglePlay(data);

                }
            });
            addIcon.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (listener2 != null) {
                        listener2.onSongAdd(data);
                    }
                    // addDJsong is reached only when the host activity is an AddDJSongActivity.
                    if (activity instanceof AddDJSongActivity) {
                        ((AddDJSongActivity) activity).addDJsong(data);
                    }
                }
            });
            addTextView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Only a row labelled 已选择 reacts; a row labelled 已添加 ignores the tap. bindView
                    // sets the label before any tap.
                    if (addTextView.getText().equals("已选择")) {
                        if (activity instanceof AddDJSongActivity) {
                            ((AddDJSongActivity) activity).addDJsong(data);
                        }
                    }
                }
            });
        }

        @Override
        protected void bindView(int position) {
            // Play state is recomputed on every bind because holders are recycled and the player
            // state may have changed.
            updateStatus(data);
            nameView.setText(data.getName());
            userView.setText(data.getUser().getName());
            // The key comes from AddDJSongFragment.buildSongKey and is looked up in the activity's
            // selects map, so both must build keys the same way.
            String key = AddDJSongFragment.buildSongKey(data);
            if (activity instanceof AddDJSongActivity) {
                HashMap<String, Song> selects = ((AddDJSongActivity) activity).getSelects();
                if (selects.containsKey(key)) {
                    Song s = selects.get(key);
                    // A selected song whose fromName equals AddDJSongActivity's class name shows
                    // 已添加 in c8. Any other selected song, including one with a null fromName,
                    // shows 已选择 in t3. Either way the add icon is hidden and the label shown.
                    if (s.getFromName() != null && s.getFromName().equals(AddDJSongActivity.class.getName())) {
                        addTextView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
                        addTextView.setText("已添加");
                    } else {
                        addTextView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t3));
                        addTextView.setText("已选择");
                    }
                    addIcon.setVisibility(View.INVISIBLE);
                    addTextView.setVisibility(View.VISIBLE);
                } else {
                    // Unselected rows show the add icon and reset the label to 已选择 in t3, so a
                    // recycled row never keeps an old 已添加 label.
                    addTextView.setVisibility(View.INVISIBLE);
                    addIcon.setVisibility(View.VISIBLE);
                    addTextView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t3));
                    addTextView.setText("已选择");
                }
            } else {
                addTextView.setVisibility(View.INVISIBLE);
                addIcon.setVisibility(View.VISIBLE);
                addTextView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t3));
            }
        }

        public void updateStatus(Song song) {
            // Songs with an id of 0 or less skip the player lookup: the play icon is shown and the
            // progress bar is made INVISIBLE, which keeps its space, rather than GONE.
            if (song.getId() > 0) {
                Song commonSong = PlayerController.getQueuedSong();
                // A row counts as playing only when the queued song equals it and
                // PlayerController.isPlaying() is true.
                if (PlayerController.isPlaying() && commonSong != null && commonSong.equals(song)) {
                    playButton.setImageResource(R.drawable.pause_green_6990);
                    nameView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
                    userView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
                } else {
                    playButton.setImageResource(R.drawable.play_all_6990);
                    nameView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));
                    userView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t3));
                }

                // The progress bar replaces the play button whenever the queued song equals this
                // row and the play mode is 3, whether or not isPlaying is true.
                if (commonSong != null && commonSong.equals(song) && PlayerFacade.getPlayMode() == 3) {
                    playButton.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    playButton.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            } else {
                playButton.setImageResource(R.drawable.play_all_6990);
                playButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            }

        }

        /**
         * 点击播放
         */
        private void togglePlay(Song song) {
            // There are four outcomes. With no queued song or a different one, this song is queued
            // via addSongWithNotify. If it is the same song and playing, it pauses. If it is the
            // same song and paused, playCurrent resumes it. If it is the same song but neither
            // playing nor paused, it is queued again.
            Song commonSong = PlayerController.getQueuedSong();
            if (commonSong == null || !commonSong.equals(song)) {
                PlayerController.addSongWithNotify(song);
            } else {
                if (PlayerController.isPlaying()) {
                    PlayerController.pause();
                } else {
                    if (PlayerController.isPaused()) {
                        PlayerController.playCurrent();
                    } else {
                        PlayerController.addSongWithNotify(song);
                    }
                }
            }
        }

    }
}
