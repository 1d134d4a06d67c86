/*
 * Binds a list of songs to RecyclerView rows, one row per song showing its user's avatar and name,
 * a latest-song label, a play-state icon and a follow label. Each holder remembers the song it was
 * last bound to, and its two click targets act on that song: one drives the shared player through
 * PlayerFacade and PlayerController, the other calls FollowManager. Follow state lives on the User
 * objects inside the list, so both setFollowStatuses and the follow callbacks change those objects
 * and then redraw every row. Play state is read from PlayerFacade only at bind time, so the icon
 * changes only when rows are rebound.
 */
package com.dalvotix.client.farm.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.player.PlayerFacade;
import com.zaltatro.common.player.PlayerController;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.api.FollowManager;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;
import java.util.Map;

/**
 * Musicians online now, one row each with their latest song. Tapping the song plays it (or
 * pauses / resumes it when it is the current one); the follow button follows or unfollows the
 * musician, or sends handler 34 when no one is signed in.
 */
public class MusicianListAdapter extends RecyclerView.Adapter<MusicianListAdapter.MusicianHolder> {
    private final Context context;
    /**
     * Held by reference as passed in; the caller's later changes show up after the next notify
     * call.
     */
    private final ArrayList<Song> songs;
    /**
     * Receives message 34 from toggleFollow when no one is signed in.
     */
    private final Handler handler;

    public MusicianListAdapter(Context context, ArrayList<Song> songs, Handler handler) {
        this.context = context;
        this.songs = songs;
        this.handler = handler;
    }

    /** Applies follow states keyed by user id (1 followed, 0 not) to every row of that user. */
    public void setFollowStatuses(Map<String, Integer> statuses) {
        if (statuses == null) {
            return;
        }
        for (Song song : songs) {
            User user = song.getUser();
            // Keys are user ids as decimal strings, so id 42 matches key "42"; songs without a
            // user, or whose user is absent from the map, keep their current state.
            if (user != null && statuses.containsKey(String.valueOf(user.getId()))) {
                user.setFollow(statuses.get(String.valueOf(user.getId())));
            }
        }
        // The whole list is redrawn because any number of rows may have changed.
        notifyDataSetChanged();
    }

    @Override
    public MusicianHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MusicianHolder(LayoutInflater.from(context).inflate(R.layout.item_musician_content, parent, false));
    }

    @Override
    public void onBindViewHolder(MusicianHolder holder, int position) {
        holder.bind(songs.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list is reported as zero rows.
        return songs == null ? 0 : songs.size();
    }

    class MusicianHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final FrescoDraweeView avatar;
        private final TextView nameView;
        private final TextView songNameView;
        private final ImageView playIcon;
        private final TextView followView;
        private final View followLayout;
        private final View playSelectView;
        /**
         * Set on each bind and read by the click handlers, so a tap always acts on the row's
         * current song.
         */
        private Song song;

        MusicianHolder(View itemView) {
            super(itemView);
            avatar = (FrescoDraweeView) itemView.findViewById(R.id.iv_musician_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_musician_name);
            songNameView = (TextView) itemView.findViewById(R.id.tv_musician_songname);
            playIcon = (ImageView) itemView.findViewById(R.id.iv_player);
            followView = (TextView) itemView.findViewById(R.id.tv_musician_name_follow);
            followLayout = itemView.findViewById(R.id.layout_follow);
            playSelectView = itemView.findViewById(R.id.fl_musician_play_select);
            playSelectView.setOnClickListener(this);
            followLayout.setOnClickListener(this);
        }

        void bind(Song song) {
            this.song = song;
            User user = song.getUser();
            if (user != null) {
                avatar.setImageURI(user.getPhoto());
                nameView.setText(user.getName());
            }
            // A song id of 0 or less means there is no song, so the label is left blank; play()
            // ignores taps on such rows for the same reason.
            songNameView.setText(song.getId() > 0 ? "最新作品: " + song.getName() : "");
            Song current = PlayerFacade.getCurrentSong();
            // Selected only while the player is actually playing and the current song has this
            // row's id, so a paused current song shows as unselected.
            playIcon.setSelected(PlayerFacade.isPlaying() && current != null && current.getId() == song.getId());
            // Requires a signed-in user as well as follow == 1, so a signed-out user sees the
            // not-followed label on every row.
            boolean followed = user != null && user.getFollow() == 1 && MyApplication.getInstance().isLogin;
            followView.setText(followed ? "已关注" : "关注");
        }

        @Override
        public void onClick(View v) {
            if (v == playSelectView) {
                play();
            } else if (v == followLayout) {
                toggleFollow();
            }
        }

        private void play() {
            if (song.getId() <= 0) {
                return;
            }
            Song current = PlayerFacade.getCurrentSong();
            // Songs are matched by id, not by object. Playing pauses and returns without leaving
            // the screen; paused resumes; any other state restarts the current song with the flag
            // set.
            if (current != null && current.getId() == song.getId()) {
                if (PlayerFacade.isPlaying()) {
                    PlayerController.pause();
                    return;
                } else if (PlayerFacade.isPaused()) {
                    PlayerFacade.resume();
                } else {
                    PlayerFacade.playWithFlag(current, true);
                }
            } else {
                PlayerFacade.play(song);
            }
            // Reached after starting or resuming playback, never after a pause.
            ToolUtils.toMusicDetailOrPlayer(context, song);
        }

        private void toggleFollow() {
            if (!MyApplication.getInstance().isLogin) {
                handler.sendEmptyMessage(34);
                return;
            }
            final User user = song.getUser();
            if (user == null) {
                return;
            }
            // Captured before the async call and passed through to FollowManager; the callbacks
            // ignore the position they get back and update the captured user directly.
            final int position = getAdapterPosition();
            if (user.getFollow() == 1) {
                FollowManager.getInstance().unfollow(position, String.valueOf(user.getId()), new FollowManager.UnfollowCallback() {
                    @Override
                    public void onSuccess(int position) {
                        // Changes the User held in the list, so later binds show the new state.
                        user.setFollow(0);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onFailed(int position, String message) {
                        // On failure the follow state is left unchanged and only the message is
                        // shown.
                        ToolUtils.showToast(context, message);
                    }
                });
            } else {
                FollowManager.getInstance().follow(position, String.valueOf(user.getId()), new FollowManager.FollowCallback() {
                    @Override
                    public void onSuccess(int position) {
                        user.setFollow(1);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onFailed(int position, String message) {
                        ToolUtils.showToast(context, message);
                    }
                });
            }
        }
    }
}
