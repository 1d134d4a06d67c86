/*
 * Renders songs in a RecyclerView behind one header row and starts playback from it. Position 0 is
 * the header, with a play-all action and a multi-select menu button; later positions map to
 * songs[position - headerCount]. The count is zero for a null or empty list, so the header appears
 * only when there is at least one song. Row taps play the whole list from that song, notify the
 * listener and may open a detail screen. A shared clickReady flag holds back further header and
 * row taps for one second. Text highlight uses the currentSong snapshot, while the play/pause icon
 * reads the player on each bind.
 */
package com.dalvotix.client.musician.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.player.PlayerFacade;
import com.zaltatro.common.player.PlayerController;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.adapter.SongListAdapter.OnSongActionListener;
import com.dalvotix.client.dialog.MultiSelectSongListDialog;
import com.dalvotix.client.dialog.SongMenuDialog2;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;

public class SongListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ArrayList<Song> songs;
    public boolean headerVisible = false;
    /**
     * Shared by all rows and the header. After any handled tap it stays false for one second, so a
     * second tap anywhere in that window is ignored.
     */
    public boolean clickReady = true;
    /**
     * Offset between adapter positions and song indexes; every index conversion below subtracts
     * it.
     */
    protected int headerCount = 1;
    public SongMenuDialog2.Callback dialogListener;
    /**
     * Created on the first menu tap and then kept. Its layout visibility is set only at creation,
     * so later changes to the show flags do not reach a dialog that already exists.
     */
    public MultiSelectSongListDialog menuDialog;
    public OnSongActionListener songClickListener;
    /**
     * Snapshot of the playing song, taken in the constructor and in refreshCurrentSong. bind uses
     * it for text colors, so the highlight stays on the old song until refreshCurrentSong is
     * called.
     */
    public Song currentSong;
    public Activity activity;

    private boolean locked;

    private int songCount;
    /**
     * Reused by every header bind and cleared first, which drops the text and spans of the
     * previous bind.
     */
    SpannableStringBuilder titleBuilder = new SpannableStringBuilder();
    private MultiSelectSongListDialog.MultiSelectListener menuListener;
    private boolean showDelete = false;
    private boolean showAddTo = true;
    private boolean showShare = true;

    protected LayoutInflater inflater;

    public SongListAdapter(ArrayList<Song> songs, Activity activity) {
        this.songs = songs;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        currentSong = PlayerFacade.getCurrentSong();
    }

    public void setDialogListener(SongMenuDialog2.Callback dialogListener) {
        this.dialogListener = dialogListener;
    }

    public void setSongClickListener(OnSongActionListener songClickListener) {
        this.songClickListener = songClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 is the header, inflated with no parent. Type 1 is a song row, inflated against
        // the parent but not attached to it.
        if (viewType == 0) {
            return new HeaderViewHolder(inflater.inflate(R.layout.mylist_song_head, null));
        } else if (viewType == 1) {
            return new SongViewHolder(inflater.inflate(R.layout.item_examine_song, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SongViewHolder) {
            ((SongViewHolder) holder).bind(position);
        } else if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).bindHeader(position);
        }
    }

    @Override
    public int getItemCount() {
        if (songs == null) {
            return 0;
        }

        if (songs.size() <= 0) {
            return 0;
        }

        // For example, 5 songs plus one header gives 6 items.
        return songs.size() + headerCount;
    }

    /**
     * Takes a new snapshot of the player's song and rebinds every row so the highlight follows
     * playback.
     */
    public void refreshCurrentSong() {
        currentSong = PlayerFacade.getCurrentSong();
        notifyDataSetChanged();
    }

    public void lockClicks() {
        locked = true;
    }

    public boolean isShowDelete() {
        return showDelete;
    }

    public boolean isShowAddTo() {
        return showAddTo;
    }

    public boolean isShowShare() {
        return showShare;
    }

    /**
     * Called from a row tap only when isNavigateOnClick returns true.
     */
    public void openSongDetail(Song song) {
        ToolUtils.toMusicDetailOrPlayer(activity, song);
    }

    /**
     * Empty hook, run with the tapped song right after playback starts from a row tap or the play
     * icon; subclasses can override it.
     */
    public void onSongClick(Song song) {

    }

    /**
     * Returning false stops a row tap from opening the detail screen; playback and the listener
     * calls still happen.
     */
    protected boolean isNavigateOnClick() {
        return true;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header type, which matches a headerCount of 1.
        if (position == 0) {
            return 0;
        }
        return 1;
    }

    public class SongViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView userView;
        public ImageView playIcon;
        /**
         * Adapter position recorded by bind and read later by both click listeners to find the
         * song.
         */
        public int position;
        private Song song;

        public SongViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.play_name);
            playIcon = (ImageView) itemView.findViewById(R.id.play);
            userView = (TextView) itemView.findViewById(R.id.play_user);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the first tap in a second is handled; a runnable posted on the name
                    // view sets clickReady back after 1000 ms.
                    if (clickReady) {
                        clickReady = false;
                        nameView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                clickReady = true;
                            }
                        }, 1000);
                        // Converts to a song index, so adapter position 3 with one header is song
                        // 2. An index at or past the end, for example after the list shrank since
                        // bind, aborts before anything plays.
                        int p = position - headerCount;
                        if (p >= songs.size()) {
                            return;
                        }
                        // Plays the whole list starting at p, so the songs that follow come next.
                        PlayerFacade.playList(songs, p, true);
                        onSongClick(songs.get(p));
                        lockClicks();
                        // The listener is told only for an in-range, non-null song, and a null
                        // song ends the handler before navigation.
                        if (songClickListener != null && p >= 0 && p < songs.size()) {
                            Song song = songs.get(p);
                            if (song == null) {
                                return;
                            }
                            songClickListener.onSongPlayed(song, p);
                        }
                        if (isNavigateOnClick()) {
                            if (p >= 0 && p < songs.size()) {
                                openDetail(songs.get(p));
                            }
                        }
                    }
                }
            });

            playIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // song is set by bind, so a holder that was never bound ignores taps.
                    if (song == null) {
                        return;
                    }
                    if (song.getUser() == null) {
                        song.setUser(new User());
                    }

                    MyApplication myApplication = MyApplication.getInstance();
                    // If this row's song matches the application's current song by key, the tap
                    // toggles pause and resume. Otherwise the list plays from this row.
                    if (myApplication.getCurrentPlaySong() != null && myApplication.getCurrentPlaySong().getKey().equals(song.getKey())) {
                        if (PlayerController.isPlaying()) {
                            PlayerController.pause();
                        } else {
                            PlayerController.playCurrent();
                        }
                    } else {
                        // position counts the header row, the song list does not
                        int index = position - headerCount;
                        PlayerFacade.playList(songs, index, true);
                        onSongClick(songs.get(index));
                    }
                }
            });
        }

        public void openDetail(Song song) {
            openSongDetail(song);
        }

        public void bind(int position) {
            this.position = position;
            // The header takes adapter position 0, so adapter position 1 reads songs[0].
            int curPosition = position - headerCount;

            final Song song = songs.get(curPosition);
            this.song = song;

            // name
            nameView.setText(song.getName());

            // user
            if (!TextUtils.isEmpty(song.getUserName())) {
                userView.setText(song.getUserName());
            } else if (song.getUser() != null && !TextUtils.isEmpty(song.getUser().getName())) {
                userView.setText(song.getUser().getName());
            } else {
                userView.setText(song.getSinger());
            }

            // Matching is by key against the currentSong snapshot, not against the live player.
            if (currentSong != null && currentSong.getKey().equals(song.getKey())) {
                nameView.setTextColor(activity.getResources().getColor(R.color.b_color_c8));
                userView.setTextColor(activity.getResources().getColor(R.color.b_color_c8));
            } else {
                nameView.setTextColor(activity.getResources().getColor(R.color.b_color_t2));
                userView.setTextColor(activity.getResources().getColor(R.color.b_color_t3));
            }
            // state
            updatePlayState(song);
        }

        private void updatePlayState(Song mSong) {
            if (mSong == null) {
                return;
            }
            // Compares against the controller's current song with equals, so the icon reflects the
            // player at bind time.
            Song curSong = PlayerController.fetchCurrentSong();//获取当前播放歌曲
            if (curSong == null || !curSong.equals(mSong)) {
                showPlayIcon();
                return;
            }

            int state = PlayerController.getPlayerState();
            // Player states 3 and 5 both show the pause icon. Every other state, and every row
            // that is not the current song, shows the play icon.
            switch (state) {
                case 3:
                    showPauseIcon();
                    break;
                case 5:
                    showPauseIcon();
                    break;
                default:
                    showPlayIcon();
                    break;
            }
        }

        private void showPlayIcon() {
            playIcon.setVisibility(View.VISIBLE);
            playIcon.setImageResource(R.drawable.play_icon_h);
        }

        private void showPauseIcon() {
            playIcon.setVisibility(View.VISIBLE);
            playIcon.setImageResource(R.drawable.zanting_icon_h);
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView allPlayText;
        private ImageView selectView;
        private ImageView iconView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            selectView = (ImageView) itemView.findViewById(R.id.play_select);
            selectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is notified before the list is checked, so it is called even
                    // when songs is null.
                    if (songClickListener != null) {
                        songClickListener.onMoreClicked(songs);
                    }

                    if (songs != null) {
                        if (menuDialog == null) {
                            menuDialog = new MultiSelectSongListDialog(activity);
                            if (isShowDelete()) {
                                menuDialog.setDeleteLayoutVisibility(View.VISIBLE);
                                // When deletion is shown, the activity becomes the multi-select
                                // listener if it implements that interface; otherwise the stored
                                // menuListener is used.
                                if (activity instanceof MultiSelectSongListDialog.MultiSelectListener) {
                                    menuDialog.setMultiSelectListener((MultiSelectSongListDialog.MultiSelectListener) activity);
                                } else {
                                    menuDialog.setMultiSelectListener(menuListener);
                                }
                            } else {
                                menuDialog.setDeleteLayoutVisibility(View.GONE);
                            }
                            // showAddTo controls the download layout, and showShare controls the
                            // add-to-songlist layout.
                            if (isShowAddTo()) {
                                menuDialog.setDownloadLayoutVisibility(View.VISIBLE);
                            } else {
                                menuDialog.setDownloadLayoutVisibility(View.GONE);
                            }
                            if (isShowShare()) {
                                menuDialog.setAddSonglistLayoutVisibility(View.VISIBLE);
                            } else {
                                menuDialog.setAddSonglistLayoutVisibility(View.GONE);
                            }
                            if (isShowDelete()) {
                                menuDialog.setDeleteLayoutVisibility(View.VISIBLE);
                            } else {
                                menuDialog.setDeleteLayoutVisibility(View.GONE);
                            }

                        }
                        // The list is handed over on every tap, so the dialog always works on the
                        // adapter's current songs.
                        menuDialog.setSongs(songs);
                    }

                    // The dialog opens only when there is at least one song.
                    if (songs.size() > 0) {
                        menuDialog.show();
                    }
                }
            });

            iconView = (ImageView) itemView.findViewById(R.id.play_icon);
            allPlayText = (TextView) itemView.findViewById(R.id.play_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shares the one-second guard with the rows. It then notifies the listener,
                    // plays the list from song 0 and opens the player screen.
                    if (clickReady) {
                        clickReady = false;
                        iconView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                clickReady = true;
                            }
                        }, 1000);

                        if (songClickListener != null) {
                            songClickListener.onSongsPlayed(songs);
                        }

                        PlayerFacade.playList(songs, 0, true);
                        lockClicks();
                        ToolUtils.toPlayActivity(activity);
                    }
                }
            });
        }

        public void bindHeader(int position) {
            songCount = songs == null ? 0 : songs.size();
            if (songCount <= 0) {
                allPlayText.setText("全部播放");
            } else {
                titleBuilder.clear();
                // For example, 12 songs give "(共12首)". Both spans start after the five-character
                // prefix "全部播放 " and cover exactly the count text, which gets the secondary text
                // color and a 13 dp size.
                String text = String.format("(共%s首)", songCount);
                titleBuilder.append("全部播放 " + text);
                ForegroundColorSpan fcs = new ForegroundColorSpan(activity.getResources().getColor(R.color.text_second));
                AbsoluteSizeSpan ass = new AbsoluteSizeSpan(ToolUtils.dip2px(activity, 13));
                titleBuilder.setSpan(fcs, "全部播放 ".length(), "全部播放 ".length() + text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleBuilder.setSpan(ass, "全部播放 ".length(), "全部播放 ".length() + text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                SpannableStringBuilder agetBuilder = new SpannableStringBuilder();
                allPlayText.setText(titleBuilder);
            }
        }
    }

}
