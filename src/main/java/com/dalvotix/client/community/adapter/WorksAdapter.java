/*
 * Lists music works behind a single leading play-all row, so adapter position p shows list entry p
 * - 1, and an empty or null list shows no rows at all. Music rows show a time header only when an
 * entry's formatted creation time differs from the previous entry's. Each row colors its title and
 * singer by whether its song is the one MyApplication reports as currently playing. Tapping a
 * music row either replays the current song in player state 6 or starts a new PlayerController
 * playlist from that entry to the end, and tapping the play-all row queues every entry's song from
 * the start.
 */
package com.dalvotix.client.community.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.player.PlayerController;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.community.CommunityEventReporter;
import com.dalvotix.client.community.entity.CmyWorksEntity;
import com.dalvotix.client.listener.SafeClickListener;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.DateUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.BoldTextView;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;
import java.util.List;

public class WorksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Never null after construction, because a null constructor argument leaves this empty list in
     * place.
     */
    private List<CmyWorksEntity> works = new ArrayList<>();

    public WorksAdapter(List<CmyWorksEntity> works) {
        if (works != null) {
            this.works = works;
        }
    }

    /**
     * View type 1 is the play-all header and any other type is a music row, matching
     * getItemViewType.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 1:
                View view0 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_community_works_play_all, parent, false);
                holder = new PlayAllViewHolder(view0);
                break;

            default:
                View view2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_community_works_music, parent, false);
                holder = new MusicViewHolder(view2);
                break;
        }
        return holder;
    }

    /**
     * The header needs no data, so only music rows are bound, with the position shifted down by
     * one past the header: adapter position 1 binds works entry 0.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PlayAllViewHolder) {

        } else if (holder instanceof MusicViewHolder) {
            int index = position - 1;
            ((MusicViewHolder) holder).bind(index);
        }
    }

    @Override
    public int getItemViewType(int position) {
        //0-一键乐播
        if (position == 0)
            return 1;
        return 2;
    }

    /**
     * Adds one row for the header when there is at least one work; with no works the header is
     * hidden too, giving 0 rows.
     */
    @Override
    public int getItemCount() {
        return works != null && works.size() > 0 ? works.size() + 1 : 0;
    }

    public class MusicViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout timeLayout;
        private TextView timeText;
        private LinearLayout sourceLayout;
        private BoldTextView songName;
        private TextView singerName;
        private FrescoDraweeView userPhoto;
        private BoldTextView userName;
        /**
         * Holds the entry most recently bound to this holder; the click handler reads it, so it
         * always follows the recycled holder's current row.
         */
        private CmyWorksEntity entity;

        /**
         * Views must be looked up before listeners are attached, because bindListeners registers a
         * click listener on userPhoto.
         */
        public MusicViewHolder(View itemView) {
            super(itemView);
            initViews(itemView);
            bindListeners();
        }

        protected void initViews(View view) {
            timeLayout = view.findViewById(R.id.time_layout);
            timeText = view.findViewById(R.id.time_tv);
            sourceLayout = view.findViewById(R.id.layourt_sorce);
            songName = view.findViewById(R.id.song_name);
            singerName = view.findViewById(R.id.tv_singer);
            userPhoto = view.findViewById(R.id.share_song_user_photo);
            userName = view.findViewById(R.id.share_user_name_tv);
        }

        protected void bindListeners() {
            itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // Ignores taps that arrive before any bind or on an entry that has no song.
                    if (entity == null)
                        return;
                    final Song song = entity.getSong();
                    if (song == null)
                        return;

                    // Navigation happens first and in both branches, before any playback decision
                    // is made.
                    ToolUtils.toMusicDetailOrPlayer(itemView.getContext(), null);
                    Song currentPlaySong = MyApplication.getInstance().getCurrentPlaySong();
                    // A song counts as current only when the post ids match and equals also holds,
                    // the same test updateTextColor uses for highlighting.
                    if (currentPlaySong != null && currentPlaySong.getPost_id() == song.getPost_id() && currentPlaySong.equals(song)) {
                        // When the tapped song is already current, play is called only in player
                        // state 6; in any other state the tap only navigates.
                        if (PlayerController.getPlayState() == 6) {
                            CommunityEventReporter.reportMusicPlay(9);
                            PlayerController.play(currentPlaySong);
                        }
                    } else {
                        List<Song> list = new ArrayList<>();
                        // The tag is the works index stored in bind, not the adapter position, so
                        // with works A, B, C, tapping B queues B and C, with B at index 0.
                        int position = (int) v.getTag();
                        for (int i = position; i < works.size(); i++) {
                            list.add(works.get(i).getSong());
                        }
                        CommunityEventReporter.reportMusicPlay(9);
                        PlayerController.playList(list, 0, true);
                        // Only this row is recolored; other visible rows keep their old colors
                        // until they are rebound.
                        updateTextColor(song);
                    }
                }
            });

            userPhoto.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // The tag holds the post's user id, stored in bind alongside the photo.
                    ActivityUtils.toVisitorActivity(v.getContext(), (int) v.getTag(), null);
                }
            });
        }

        /**
         * Receives the works index, already shifted past the header row.
         */
        protected void bind(int position) {
            // Stored for the row click handler, which uses it as the starting entry of the
            // playlist.
            this.itemView.setTag(position);
            entity = works.get(position);
            // Entry 0 always shows its time, and later entries show it only when their formatted
            // time differs from the previous entry's, so times T1, T1, T2 give headers T1, hidden,
            // T2.
            if (position == 0) {
                timeLayout.setVisibility(View.VISIBLE);
                timeText.setText(DateUtil.getStrTime(entity.getPost().getCreate_time()));
            } else {
                String currentTime = DateUtil.getStrTime(entity.getPost().getCreate_time());
                String preTime = DateUtil.getStrTime(works.get(position - 1).getPost().getCreate_time());
                if (TextUtils.equals(currentTime, preTime)) {
                    timeLayout.setVisibility(View.GONE);
                } else {
                    timeLayout.setVisibility(View.VISIBLE);
                    timeText.setText(DateUtil.getStrTime(entity.getPost().getCreate_time()));
                }
            }
            // When an alias exists it replaces the song name as the title; the singer line is the
            // song's user name either way.
            if (entity.getSong() != null) {
                if (TextUtils.isEmpty(entity.getSong().getAlias())) {
                    songName.setText(entity.getSong().getName());
                    singerName.setText(entity.getSong().getUserName());
                } else {
                    songName.setText(entity.getSong().getAlias());
                }
                singerName.setText(entity.getSong().getUserName());
                updateTextColor(entity.getSong());
            } else {
                // With no song the texts and colors are reset, since a recycled holder may still
                // show the previous row's values.
                songName.setText("");
                singerName.setText("");
                setNormalColor();
            }
            userPhoto.setImageURI(entity.getPost().getUser().getPhoto());
            userPhoto.setTag(entity.getPost().getUser_id());
        }

        /**
         * A null song leaves the colors untouched. A matching current song is highlighted in
         * player states 3, 5 and 6 and shown normal in any other state, and a non-matching song is
         * always shown normal.
         */
        private void updateTextColor(Song song) {
            if (song != null) {
                Song currentPlaySong = MyApplication.getInstance().getCurrentPlaySong();
                if (currentPlaySong != null && currentPlaySong.getPost_id() == song.getPost_id() && currentPlaySong.equals(song)) {
                    switch (PlayerController.getPlayState()) {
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
        }

        private void setNormalColor() {
            songName.setTextColor(songName.getResources().getColor(R.color.b_color_t1));
            singerName.setTextColor(songName.getResources().getColor(R.color.b_color_t3));
        }

        private void setHighlightColor() {
            songName.setTextColor(songName.getResources().getColor(R.color.b_color_c8));
            singerName.setTextColor(songName.getResources().getColor(R.color.b_color_c8));
        }
    }

    /**
     * Holds no data; its click builds the playlist from the whole works list at click time, in
     * list order, and starts at the first song.
     */
    private class PlayAllViewHolder extends RecyclerView.ViewHolder {

        public PlayAllViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<Song> songs = new ArrayList<>();
                    for (CmyWorksEntity entity : works) {
                        songs.add(entity.getSong());
                    }
                    CommunityEventReporter.reportMusicPlay(9);
                    PlayerController.playList(songs, 0, true);
                }
            });
        }
    }
}
