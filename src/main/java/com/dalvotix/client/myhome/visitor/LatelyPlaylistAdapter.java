/*
 * Adapter for the recently-played list: view type 0 builds a header row and type 1 a song row, and
 * song rows mark local songs with an icon. On a song row, non-local songs go to the base row's
 * menu and local ones to a LocalSongDeleteDialog; the adapter-level menu reuses one
 * SongMenuDialog2 and appends a delete item. Both dialogs report back through songMenuListener,
 * and opening a song's detail goes to the play screen.
 */
package com.dalvotix.client.myhome.visitor;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jalratia.wsing.base.contract.PathInfo;
import com.zaltatro.android.player.PlaylistDao;
import com.dalvotix.client.R;
import com.dalvotix.client.adapter.BaseComSongAdapter;
import com.dalvotix.client.dialog.LocalSongDeleteDialog;
import com.dalvotix.client.dialog.SongMenuDialog2;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;

public class LatelyPlaylistAdapter extends BaseComSongAdapter {
    private LocalSongDeleteDialog localSongDialog;

    public LatelyPlaylistAdapter(PathInfo pathInfo, ArrayList<Song> songs, Activity context, Handler handler) {
        super(pathInfo, songs, context, handler);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup arg0, int arg1) {
        // Any view type other than 0 or 1 gets null.
        if (arg1 == 0) {
            HeadViewHolder holder = new HeadViewHolder(inflater.inflate(R.layout.mylist_song_head, null), this);
            return holder;
        } else if (arg1 == 1) {
            MyViewHolder holder = new MyViewHolder(inflater.inflate(R.layout.mylist_song_adapter, null), this);
            return holder;
        } else {
            return null;
        }
    }

    @Override
    public void showSongMenu(Song song) {
        // One dialog is reused across songs with only its song swapped; the callback is notified
        // first, and the delete item is added after show on each call.
        if (songMenuDialog == null) {
            songMenuDialog = new SongMenuDialog2(activity, song, "");
        } else {
            songMenuDialog.setSong(song);
        }
        if (callback != null) {
            callback.onHeaderPlayed();
        }
        songMenuDialog.setCallback(songMenuListener);
        songMenuDialog.setCommentCallback(this);
        songMenuDialog.show();
        songMenuDialog.addDeleteItem();
    }

    public class MyViewHolder extends ViewHolder {

        /**
         * Loaded once per row holder; setCompoundDrawables draws nothing without bounds, so they
         * are set to the drawable's minimum size.
         */
        Drawable localIcon;

        public MyViewHolder(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            localIcon = ResourcesCompat.getDrawable(activity.getResources(), R.mipmap.song_local_icon, null);
            localIcon.setBounds(0, 0, localIcon.getMinimumWidth(), localIcon.getMinimumHeight());
        }

        @Override
        public void bindData(int position) {
            super.bindData(position);
            // Song rows sit one slot after the header, so position 1 shows songs.get(0).
            if (songs.get(position - 1).isLocal()) {
                nameText.setCompoundDrawables(localIcon, null, null, null);
            } else {
                nameText.setCompoundDrawables(null, null, null, null);
            }
        }

        @Override
        public void showSongMenu(Song song) {
            // Local songs get a delete dialog that is built once with its listener and afterwards
            // only given the new song; setSkipFileDelete(true) is applied before every show.
            if (!song.isLocal()) {
                super.showSongMenu(song);
            } else {
                if (localSongDialog == null) {
                    localSongDialog = new LocalSongDeleteDialog(activity, song, "");
                    localSongDialog.setDeleteCallback(new LocalSongDeleteDialog.OnDeleteListener() {
                        @Override
                        public void onSongDeleted(Song song, int operationId) {
                            // Removes the song from the stored default playlist by net key, then
                            // passes the song and operation id to the same listener the menu
                            // dialog uses.
                            PlaylistDao.deleteFromDefault(activity, song.getNetKey());
                            if (songMenuListener != null) {
                                songMenuListener.onCallBack(song, operationId);
                            }
                        }
                    });
                } else {
                    localSongDialog.setSong(song);
                }
                localSongDialog.setSkipFileDelete(true);
                localSongDialog.show();
            }
        }

        @Override
        public void openSongDetail(Song song) {
            // Ignores the song and opens the play activity.
            ToolUtils.toPlayActivity(activity);
        }
    }
}
