/*
 * Shows the songs of a bought album as a single-type list, reusing fields and hooks from
 * FavoriteSongAdapter. Each row shows the song name and an artist label picked from several
 * fallbacks, and the row of the currently playing song is recoloured and shows a play icon.
 * Tapping a row plays the whole list from that position, notifies the callback and opens the song
 * detail, with further taps ignored for one second. The more button opens one song menu dialog
 * that is created on first use and reused for later songs.
 */
package com.dalvotix.client.myhome.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.zaltatro.android.player.PlayerFacade;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.adapter.BaseComSongAdapter;
import com.dalvotix.client.dialog.SongMenuDialog2;
import com.dalvotix.client.model.Song;

public class BuyAlbumSongListAdapter extends FavoriteSongAdapter {

    protected BuyAlbumSongListAdapter() {
        super(null, null, null);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType always returns 1, so this branch is the one taken for every row.
        if (viewType == 1) {
            return new MyViewHolder(inflater.inflate(R.layout.mylist_song_adapter, parent, false),this);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) {
            MyViewHolder myHolder = (MyViewHolder) holder;
            myHolder.bindData(position);
        }
    }

    @Override
    public int getItemCount() {
        // A null song list gives an empty list rather than an error.
        return songs == null ? 0 : songs.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    public class MyViewHolder extends BaseComSongAdapter.ViewHolder {

        public View playIcon2;
        public ImageView moreButton3;
        public TextView nameView;
        public TextView userView;

        public MyViewHolder(View view, PathInfo pathInfo) {
            super(view, pathInfo);
            playIcon2 = view.findViewById(R.id.play_icon);

            moreButton3 = (ImageView) view.findViewById(R.id.play_more);
            nameView = (TextView) view.findViewById(R.id.play_name);
            userView = (TextView) view.findViewById(R.id.play_user);


            // The position is read at click time, since the holder may have been rebound;
            // getAdapterPosition can return -1 during layout changes, which the bounds check
            // rejects.
            moreButton3.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    int pos = getAdapterPosition();
                    if (pos < songs.size() && pos >= 0) {
                        final Song song = songs.get(pos);
                        if (song == null) return;
                        showSongMenu(song);
                    }
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // clickEnabled is cleared and set back 1000 ms later through the more button's
                    // message queue, so a second tap within that second does nothing.
                    if (clickEnabled) {
                        clickEnabled = false;
                        moreButton3.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                clickEnabled = true;
                            }
                        }, 1000);
                        int pos = getAdapterPosition();
                        // Checked after the delay is queued, so an invalid position still leaves
                        // the one-second lock in place.
                        if (pos < 0 || pos >= songs.size()) return;
                        // Plays the whole songs list starting at the tapped index rather than the
                        // single song.
                        PlayerFacade.playList(songs, pos, true);
                        markPlayed();
                        // A null song returns here, which also skips opening the detail page
                        // below.
                        if (callback != null && pos >= 0 && pos < songs.size()) {
                            Song song = songs.get(pos);
                            if (song == null) return;
                            callback.onSongPlayed(song, pos);
                        }

                       if (pos >= 0 && pos < songs.size()) {
                           openSongDetail(songs.get(pos));
                        }
                    }
                }
            });

        }

        /**
         * Routes the holder's hook to the adapter's implementation so both share one detail-page
         * behaviour.
         */
        @Override
        public void openSongDetail(Song song) {
            BuyAlbumSongListAdapter.this.openSongDetail(song);
        }

        @Override
        public void showSongMenu(Song song) {
            // The dialog is built once with the first song and then pointed at each new song
            // through setSong instead of being recreated.
            if (songMenuDialog == null) {
                songMenuDialog = new SongMenuDialog2(activity, song, "");
            } else {
                songMenuDialog.setSong(song);
            }
            // The callback is told before the menu is shown, and only if one is set.
            if (callback != null) {
                callback.onHeaderPlayed();
            }

            songMenuDialog.setCallback(songMenuListener);
            songMenuDialog.show();
        }

        @Override
        public void bindData(int pos) {
            Song song = songs.get(pos);

            nameView.setText(song.getName());
            // Artist label fallback order is user name, the nested user's name, singer, then the
            // song name itself; an empty user name, null user and singer present shows the singer.
            if (!TextUtils.isEmpty(song.getUserName())) {
                userView.setText(song.getUserName());
            } else if (song.getUser() != null && !TextUtils.isEmpty(song.getUser().getName())) {
                userView.setText(song.getUser().getName());
            } else if (!TextUtils.isEmpty(song.getSinger())) {
                userView.setText(song.getSinger());
            } else {
                userView.setText(song.getName());
            }

            Song playingSong = MyApplication.getInstance().getCurrentPlaySong();
            // Matching is by song key, so the highlighted row follows whatever song the
            // application reports as playing at bind time.
            if (playingSong != null && playingSong.getKey().equals(song.getKey())) {
                nameView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
                userView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
                playIcon2.setVisibility(View.VISIBLE);
                resetPlayed(playIcon2);
            } else {
                nameView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));
                userView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t3));
                // INVISIBLE keeps the icon's space so the text does not shift between playing and
                // idle rows.
                playIcon2.setVisibility(View.INVISIBLE);
            }

        }
    }

}
