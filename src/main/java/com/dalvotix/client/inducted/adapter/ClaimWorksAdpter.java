/*
 * Lists songs that can be claimed and lets the user mark the lyrics, the music or both parts of
 * one song, and also offers preview playback on each row. The selection lives in the adapter
 * (selectedSong, lyricsChecked, musicChecked) and not in the rows. A click in a holder updates
 * those fields, tells ClaimActionListener whether a claim is possible, and rebinds every row so
 * that check marks clear on other songs. sourceType 2005 blocks the lyrics toggle and 2004 blocks
 * the music toggle, sending onNoSelection instead. The keyword highlights its first match in each
 * song name.
 */
package com.dalvotix.client.inducted.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.jalratia.wsing.template.common.adapter.TempletViewHolder;
import com.zaltatro.android.player.PlayerFacade;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.model.Song;

import java.util.ArrayList;

public class ClaimWorksAdpter extends TempletRecyclerViewAdapter {

    private boolean lyricsChecked;
    private boolean musicChecked;
    /**
     * At most one song is selected at a time; both check flags describe only this song.
     */
    private Song selectedSong;
    private String keyword;
    private ClaimActionListener actionListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Delegates to createTempletHolder, so every view type gets a ClaimWorksViewHolder.
        return createTempletHolder(parent, viewType);
    }

    public ClaimWorksAdpter(Context context, ArrayList<Song> data, String tags, int sourceType, String extraTag) {
        super(context, data, tags);
        this.sourceType = sourceType;
        this.extraTag = extraTag;
    }

    @Override
    public TempletViewHolder createTempletHolder(ViewGroup parent, int viewType) {
        return new ClaimWorksViewHolder(inflater.inflate(R.layout.item_claim_works, parent, false));
    }

    private int sourceType;
    private String extraTag;

    public void setKeyword(String keyword) {
        this.keyword = keyword;
        // A new keyword drops any selection, so getSelectedSong returns null until the user picks
        // again.
        resetSelection();
    }

    public void resetSelection() {
        // Clears only the fields; rows keep showing their old check marks until they are rebound.
        this.selectedSong = null;
        this.lyricsChecked = false;
        this.musicChecked = false;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setExtraTag(String extraTag) {
        this.extraTag = extraTag;
    }

    public void setListener(ClaimActionListener listener) {
        this.actionListener = listener;
    }

    public boolean isLyricsChecked() {
        return lyricsChecked;
    }

    public boolean isMusicChecked() {
        return musicChecked;
    }

    public Song getSelectedSong() {
        return selectedSong;
    }

    private class ClaimWorksViewHolder extends TempletViewHolder<Song> {

        private TextView nameView;
        private RelativeLayout playLayout;
        private ImageView playIcon;
        private ProgressBar loadingBar;
        private TextView userView;
        private LinearLayout lyricsLayout;
        private ImageView lyricsIcon;
        private LinearLayout musicLayout;
        private ImageView musicIcon;

        public ClaimWorksViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initViews(View view) {
            nameView = (TextView) view.findViewById(R.id.songname);
            playLayout = (RelativeLayout) view.findViewById(R.id.playLayout);
            playIcon = (ImageView) view.findViewById(R.id.iv_play);
            loadingBar = (ProgressBar) view.findViewById(R.id.pb_loading);
            userView = (TextView) view.findViewById(R.id.songUser);
            lyricsLayout = (LinearLayout) view.findViewById(R.id.checkLyrics);
            lyricsIcon = (ImageView) view.findViewById(R.id.checkLyricsIm);
            musicLayout = (LinearLayout) view.findViewById(R.id.checkMusic);
            musicIcon = (ImageView) view.findViewById(R.id.checkMusicIm);
        }

        @Override
        protected void setupListeners() {
            lyricsLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // At sourceType 2005 the lyrics part cannot be chosen; the listener is told
                    // through onNoSelection and the selection is left unchanged.
                    if (sourceType != 2005) {
                        // A click on the already selected song toggles only lyrics. A click on
                        // another song moves the selection there with lyrics on and music off.
                        // Example: lyrics on A, then music on A, gives both checked; lyrics on B
                        // then gives B with lyrics only.
                        if (selectedSong != null && selectedSong.equals(data)) {
                            lyricsChecked = !lyricsChecked;
                        } else {
                            selectedSong = data;
                            lyricsChecked = true;
                            musicChecked = false;
                        }
                        if (actionListener != null) {
                            // Enabled is false when both flags have been toggled off, even though
                            // selectedSong stays set.
                            actionListener.onSelectionChanged(selectedSong != null && (lyricsChecked || musicChecked));
                        }
                        // Rebinds all rows, because a change of selection must clear the icons on
                        // the previously selected row.
                        notifyDataSetChanged();
                    } else {
                        if (actionListener != null) {
                            actionListener.onNoSelection();
                        }
                    }
                }
            });

            musicLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Mirrors the lyrics handler with the roles swapped; here sourceType 2004
                    // blocks the music part.
                    if (sourceType != 2004) {
                        if (selectedSong != null && selectedSong.equals(data)) {
                            musicChecked = !musicChecked;
                        } else {
                            selectedSong = data;
                            musicChecked = true;
                            lyricsChecked = false;
                        }
                        if (actionListener != null) {
                            actionListener.onSelectionChanged(selectedSong != null && (lyricsChecked || musicChecked));
                        }
                        notifyDataSetChanged();
                    } else {
                        if (actionListener != null) {
                            actionListener.onNoSelection();
                        }
                    }
                }
            });

            playLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // The click does nothing while the loading bar replaces the icon, or for songs
                    // whose id is not positive, since the icon is then hidden.
                    if (playIcon.getVisibility() == View.VISIBLE) {
                        playSong(data);
                    }
                }
            });
        }

        public void updatePlayState(Song song) {
            // Songs without a positive id get no playback controls.
            if (song.getId() > 0) {
                Song currentSong = PlayerController.getQueuedSong();
                // Selected state (the pause look) shows only when this row's song is the queued
                // song and the player is playing.
                if (PlayerController.isPlaying() && currentSong != null && currentSong.equals(song)) {
                    playIcon.setSelected(true);
                } else {
                    playIcon.setSelected(false);
                }
                // For the queued song, player mode 3 swaps the play icon for the loading bar.
                if (currentSong != null && currentSong.equals(song) &&
                        PlayerFacade.getPlayMode() == 3) {
                    playIcon.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.VISIBLE);
                } else {
                    playIcon.setVisibility(View.VISIBLE);
                    loadingBar.setVisibility(View.GONE);
                }
            } else {
                // INVISIBLE rather than GONE keeps the row layout the same width as playable rows.
                playIcon.setVisibility(View.INVISIBLE);
                loadingBar.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        protected void bindView(int position) {
            // A row shows checks only if it holds the selected song; every other row is cleared on
            // rebind.
            lyricsIcon.setSelected(selectedSong != null && selectedSong.equals(data) && lyricsChecked);
            musicIcon.setSelected(selectedSong != null && selectedSong.equals(data) && musicChecked);
            userView.setText(data.getUser().getName());
            updatePlayState(data);
            if (!TextUtils.isEmpty(keyword)) {
                // The match is case-sensitive and only the first occurrence is coloured. For
                // example, the name "Moonlight" with the keyword "light" gives start 4, so the
                // span covers characters 4 to 9.
                int start = data.getName().indexOf(keyword);
                if (start != -1) {
                    SpannableStringBuilder builder = new SpannableStringBuilder(data.getName());
                    builder.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_c8)),
                            start, start + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    nameView.setText(builder);
                } else {
                    nameView.setText(data.getName());
                }
            } else {
                nameView.setText(data.getName());
            }
        }
    }

    private void playSong(Song song) {
        Song currentSong = PlayerController.getQueuedSong();
        // Tapping the queued song pauses it while it plays and resumes it while paused. If it is
        // in neither state, it is added again; any other song is added.
        if (currentSong != null && currentSong.equals(song)) {
            if (PlayerController.isPlaying()) {
                PlayerController.pause();
            } else if (PlayerController.isPaused()) {
                PlayerController.playCurrent();
            } else {
                PlayerController.addSongWithNotify(song);
            }
        } else {
            PlayerController.addSongWithNotify(song);
        }
    }

    public interface ClaimActionListener {
        void onSelectionChanged(boolean enabled);
        void onNoSelection();
    }
}
