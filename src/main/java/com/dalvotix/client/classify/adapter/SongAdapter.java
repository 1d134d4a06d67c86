/*
 * Shows the songs of one classification type in a RecyclerView, each row with cover, name, singer,
 * an origin tag and the song's creation time. The adapter owns the song list, and each view holder
 * reads its song from that shared list by position whenever it is bound. Replacing the list
 * through setSongs does not redraw anything, so the caller must also notify the adapter. Tapping a
 * row plays the whole list from that row and opens the song's detail or player screen. Tapping the
 * more button opens one menu dialog that all rows reuse, and both taps add a classify log entry
 * for the adapter's type.
 */
package com.dalvotix.client.classify.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.player.PlayerController;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.classify.ClassifyStatistics;
import com.dalvotix.client.classify.model.Type;
import com.dalvotix.client.dialog.SongMenuDialog2;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SongAdapter extends RecyclerView.Adapter {
    /**
     * Held weakly so that the adapter by itself does not keep the context from being garbage
     * collected.
     */
    private WeakReference<Context> contextRef;
    private LayoutInflater inflater;
    private ArrayList<Song> songs;
    private Type type;
    /**
     * Shared by every row: it is created on the first more-button tap, and later taps only point
     * it at the tapped song, so each adapter has at most one menu dialog.
     */
    private SongMenuDialog2 songMenu;

    public SongAdapter(Context context, ArrayList<Song> songs, Type type) {
        // Goes through setSongs so that a null argument becomes an empty list and getItemCount
        // never sees null.
        setSongs(songs);

        this.contextRef = new WeakReference<>(context);
        this.inflater = LayoutInflater.from(context);
        this.type = type;
    }

    public class SongViewHolder extends RecyclerView.ViewHolder {
        public SongViewHolder(View itemView) {
            super(itemView);

            findViews(itemView);

            // 整条点击播放
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The full list is handed to the player together with the tapped index, so
                    // playback carries on through the songs after it; getLayoutPosition is the
                    // position as currently drawn on screen.
                    PlayerController.playSongList(songs, getLayoutPosition(), true);
                    ClassifyStatistics.newMusicPlay(type.getStyle());
                    // The song is looked up again by the same layout position, so the screen that
                    // opens matches the song that started playing.
                    ToolUtils.toMusicDetailOrPlayer(contextRef.get(), songs.get(getLayoutPosition()));
                    MyApplication.getInstance().addClassifyLog(type);
                }
            });

            bindMoreClick();
        }

        private FrescoDraweeView cover;
        private TextView songName;
        private TextView originTag;
        private TextView singer;
        private TextView listeners;
        private ImageView moreButton;
        /**
         * Filled in by bindData; it stays null until the holder is first bound, which is why the
         * more-button handler checks it.
         */
        private Song song;

        private void bindMoreClick() {
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores taps that arrive before the first bind, when no song is attached
                    // yet.
                    if (song == null) {
                        return;
                    }

                    // The first tap builds the dialog, casting the adapter's context to Activity;
                    // later taps only swap in the new song.
                    if (songMenu == null) {
                        songMenu = new SongMenuDialog2((Activity) contextRef.get(), song, "");
                    } else {
                        songMenu.setSong(song);
                    }

                    songMenu.show();
                    MyApplication.getInstance().addClassifyLog(type);
                }
            });
        }

        private void findViews(View itemView) {
            cover = (FrescoDraweeView) itemView.findViewById(R.id.pic);
            songName = (TextView) itemView.findViewById(R.id.songname);
            originTag = (TextView) itemView.findViewById(R.id.origin_tag);
            singer = (TextView) itemView.findViewById(R.id.singer);
            listeners = (TextView) itemView.findViewById(R.id.listeners);
            moreButton = (ImageView) itemView.findViewById(R.id.play_more);
            //点歌的listeners显示真实时间，而不是听听数
            listeners.setVisibility(View.VISIBLE);

        }

        public void bindData() {
            // Uses the adapter position, the item's index in the data, to pick the song this
            // holder now shows.
            song = songs.get(getAdapterPosition());

            songName.setText(song.getName());
            // Only "yc" shows the tag; any other type hides it.
            if ("yc".equals(song.getType())) {
                originTag.setVisibility(View.VISIBLE);
            } else {
                originTag.setVisibility(View.GONE);
            }

            // Without a user, the cover and singer are cleared explicitly, because a recycled
            // holder would otherwise still show the previous row's image and name.
            if (song.getUser() != null) {
                cover.setImageURI(song.getUser().getPhoto());
                singer.setText(song.getUser().getName());
            } else {
                cover.setImageDrawable(null);
                singer.setText("");
            }

            // 如果当前item的歌曲正在播放，则改变这三个控件的标记颜色
            if (MyApplication.getInstance().getCurrentPlaySong() != null
                    && MyApplication.getInstance().getCurrentPlaySong().getKey().equals(song.getKey())) {
                // A row counts as playing only when its key equals the current song's key; all
                // three texts turn green, and the else branch restores the normal colours so
                // recycled rows lose the highlight.
                songName.setTextColor(ResourcesCompat.getColor(contextRef.get().getResources(), R.color.colorTextGreen, null));
                singer.setTextColor(ResourcesCompat.getColor(contextRef.get().getResources(), R.color.colorTextGreen, null));
                listeners.setTextColor(ResourcesCompat.getColor(contextRef.get().getResources(), R.color.colorTextGreen, null));
            } else {
                songName.setTextColor(ResourcesCompat.getColor(contextRef.get().getResources(), R.color.colorTextPrimary, null));
                singer.setTextColor(ResourcesCompat.getColor(contextRef.get().getResources(), R.color.colorTextSecondary, null));
                listeners.setTextColor(ResourcesCompat.getColor(contextRef.get().getResources(), R.color.colorTextSecondary, null));
            }
            // Appending an empty string turns the creation time into a String for display.
            listeners.setText(song.getCreatTime() + "");

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSongViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSongViewHolder((SongViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    public SongViewHolder createSongViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so that RecyclerView attaches the row itself, while the parent
        // still supplies the layout params.
        return new SongViewHolder(inflater.inflate(R.layout.item_classify_song_item_plus, parent, false));
    }

    /**
     * The caller's list is kept by reference, not copied, so later changes the caller makes to it
     * show up on the next bind.
     */
    public void setSongs(ArrayList<Song> songs) {
        if (songs == null) {
            this.songs = new ArrayList<>();
        } else {
            this.songs = songs;
        }
    }

    /**
     * The position argument is unused, because the holder reads its own adapter position in
     * bindData.
     */
    public void bindSongViewHolder(SongViewHolder holder, int position) {
        holder.bindData();
    }
}
